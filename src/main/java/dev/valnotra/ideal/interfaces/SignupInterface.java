/*
 * Callback that receives a Boolean success flag once the signup task completes.
 */
package dev.valnotra.ideal.interfaces;

public interface SignupInterface {
    void onSignupTaskCompleted(Boolean success );
}

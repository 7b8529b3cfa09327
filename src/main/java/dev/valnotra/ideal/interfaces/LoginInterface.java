/*
 * Callback that receives a Boolean success flag once the login task completes.
 */
package dev.valnotra.ideal.interfaces;

public interface LoginInterface {
    void onLoginTaskCompleted(Boolean success );
}

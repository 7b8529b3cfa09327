/*
 * Callback with one method that receives a Boolean success flag when a bet post completes.
 */
package dev.valnotra.ideal.interfaces;

public interface BetPostInterface {
    void onBetPostCompleted(Boolean success);

}

/*
 * Listener with one no-argument method to run on a back press.
 */
package dev.valnotra.ideal.interfaces;

public interface OnBackPressedListener {
    void onBackPressed();
}

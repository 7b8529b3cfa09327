/*
 * Callback with a single no-argument logout method for implementers to supply.
 */
package dev.valnotra.ideal.interfaces;

public interface CheckDeviceInterface {
    void logout();
}

// Stand-in for Pollfish's PollfishUserNotEligibleListener callback interface.
package com.pollfish.interfaces;

public interface PollfishUserNotEligibleListener {
    void onUserNotEligible();
}

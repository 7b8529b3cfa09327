// Stand-in for Pollfish's PollfishClosedListener callback interface.
package com.pollfish.interfaces;

public interface PollfishClosedListener {
    void onPollfishClosed();
}

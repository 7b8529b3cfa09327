// Stand-in for Pollfish's PollfishOpenedListener callback interface.
package com.pollfish.interfaces;

public interface PollfishOpenedListener {
    void onPollfishOpened();
}

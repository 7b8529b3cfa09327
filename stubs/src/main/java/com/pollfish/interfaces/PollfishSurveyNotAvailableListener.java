// Stand-in for Pollfish's PollfishSurveyNotAvailableListener callback interface.
package com.pollfish.interfaces;

public interface PollfishSurveyNotAvailableListener {
    void onPollfishSurveyNotAvailable();
}

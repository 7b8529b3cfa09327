// Stand-in for Pollfish's PollfishUserRejectedSurveyListener callback interface.
package com.pollfish.interfaces;

public interface PollfishUserRejectedSurveyListener {
    void onUserRejectedSurvey();
}

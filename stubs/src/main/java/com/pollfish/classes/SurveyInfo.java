// Stand-in for Pollfish's SurveyInfo: what a received or completed survey is described by.
package com.pollfish.classes;

public final class SurveyInfo {
    private final int cpa;
    private final String surveyClass;
    private final int loi;
    private final int ir;
    private final String rewardName;
    private final int rewardValue;

    public SurveyInfo(int cpa, String surveyClass, int loi, int ir, String rewardName, int rewardValue) {
        this.cpa = cpa;
        this.surveyClass = surveyClass;
        this.loi = loi;
        this.ir = ir;
        this.rewardName = rewardName;
        this.rewardValue = rewardValue;
    }

    public int getSurveyCPA() {
        return cpa;
    }

    public String getSurveyClass() {
        return surveyClass;
    }

    public int getSurveyLOI() {
        return loi;
    }

    public int getSurveyIR() {
        return ir;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardValue() {
        return rewardValue;
    }
}

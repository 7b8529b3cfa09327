// Stand-in for GDPRDialog's GDPRDefinitions: the ad networks the app names.
package com.michaelflisar.gdprdialog;

public final class GDPRDefinitions {
    public static final GDPRNetwork ADMOB = new GDPRNetwork("AdMob");
    public static final GDPRNetwork APPODEAL = new GDPRNetwork("Appodeal");

    private GDPRDefinitions() {
    }
}

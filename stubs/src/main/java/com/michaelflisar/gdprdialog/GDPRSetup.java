// Stand-in for GDPRDialog's GDPRSetup: networks, policy link and look of the consent dialog.
package com.michaelflisar.gdprdialog;

public final class GDPRSetup {
    final GDPRNetwork[] networks;
    String policyLink;
    boolean forceSelection;
    int theme;

    public GDPRSetup(GDPRNetwork... networks) {
        this.networks = networks.clone();
    }

    public GDPRSetup withPrivacyPolicy(String link) {
        policyLink = link;
        return this;
    }

    public GDPRSetup withForceSelection(boolean force) {
        forceSelection = force;
        return this;
    }

    public GDPRSetup withCustomDialogTheme(int theme) {
        this.theme = theme;
        return this;
    }
}

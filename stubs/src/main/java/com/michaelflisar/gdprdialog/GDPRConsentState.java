// Stand-in for GDPRDialog's GDPRConsentState: the consent stored on the device.
package com.michaelflisar.gdprdialog;

public final class GDPRConsentState {
    private final GDPRConsent consent;

    GDPRConsentState(GDPRConsent consent) {
        this.consent = consent;
    }

    public GDPRConsent getConsent() {
        return consent;
    }
}

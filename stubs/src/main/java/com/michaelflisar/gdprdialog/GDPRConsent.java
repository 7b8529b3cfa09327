// Stand-in for GDPRDialog's GDPRConsent: the kinds of consent a user can give.
package com.michaelflisar.gdprdialog;

public enum GDPRConsent {
    UNKNOWN,
    NON_PERSONAL_CONSENT_ONLY,
    PERSONAL_CONSENT;

    public boolean isPersonalConsent() {
        return this == PERSONAL_CONSENT;
    }
}

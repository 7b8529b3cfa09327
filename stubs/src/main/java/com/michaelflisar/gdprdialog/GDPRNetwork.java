// Stand-in for GDPRDialog's GDPRNetwork: an ad network the consent dialog names.
package com.michaelflisar.gdprdialog;

public final class GDPRNetwork {
    final String name;

    GDPRNetwork(String name) {
        this.name = name;
    }
}

// Stand-in for GDPRDialog's GDPRLocation: whether the user is in the European Economic Area.
package com.michaelflisar.gdprdialog;

public enum GDPRLocation {
    IN_EAA_OR_UNKNOWN,
    NOT_IN_EAA
}

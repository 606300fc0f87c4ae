/* Stand-in for the Sourcepoint consent library (cmplibrary 6.x API), which is not served here. */
package com.sourcepoint.cmplibrary.model.exposed;

public final class SPConsents {
    private final SPGDPRConsent gdpr;

    public SPConsents(SPGDPRConsent gdpr) {
        this.gdpr = gdpr;
    }

    public SPGDPRConsent getGdpr() {
        return gdpr;
    }
}

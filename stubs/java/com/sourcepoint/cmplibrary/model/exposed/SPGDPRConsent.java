/* Stand-in for the Sourcepoint consent library (cmplibrary 6.x API), which is not served here. */
package com.sourcepoint.cmplibrary.model.exposed;

public final class SPGDPRConsent {
    private final GDPRConsent consent;

    public SPGDPRConsent(GDPRConsent consent) {
        this.consent = consent;
    }

    public GDPRConsent getConsent() {
        return consent;
    }
}

/* Stand-in for the Sourcepoint consent library (cmplibrary 6.x API), which is not served here. */
package com.sourcepoint.cmplibrary.model.exposed;

import java.util.Map;

public final class GDPRConsent {
    private final String euconsent;
    private final Map<String, GDPRPurposeGrants> grants;

    public GDPRConsent(String euconsent, Map<String, GDPRPurposeGrants> grants) {
        this.euconsent = euconsent;
        this.grants = grants;
    }

    public String getEuconsent() {
        return euconsent;
    }

    public Map<String, GDPRPurposeGrants> getGrants() {
        return grants;
    }
}

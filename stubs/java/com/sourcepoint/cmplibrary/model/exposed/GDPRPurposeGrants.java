/* Stand-in for the Sourcepoint consent library (cmplibrary 6.x API), which is not served here. */
package com.sourcepoint.cmplibrary.model.exposed;

import java.util.Map;

public final class GDPRPurposeGrants {
    private final boolean granted;
    private final Map<String, Boolean> purposeGrants;

    public GDPRPurposeGrants(boolean granted, Map<String, Boolean> purposeGrants) {
        this.granted = granted;
        this.purposeGrants = purposeGrants;
    }

    public boolean getGranted() {
        return granted;
    }

    public Map<String, Boolean> getPurposeGrants() {
        return purposeGrants;
    }
}

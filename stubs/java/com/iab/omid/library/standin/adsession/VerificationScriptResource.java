/* Stand-in for the IAB Open Measurement SDK (OMID, com.iab.omid.library), which is not served here. */
package com.iab.omid.library.standin.adsession;

import java.net.URL;

/** A measurement vendor's verification script, with the parameters the ad gives it. */
public final class VerificationScriptResource {
    private final String vendorKey;
    private final URL resourceUrl;
    private final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL resourceUrl, String verificationParameters) {
        if (vendorKey == null || vendorKey.isEmpty()) {
            throw new IllegalArgumentException("VendorKey is null or empty");
        }
        if (verificationParameters == null || verificationParameters.isEmpty()) {
            throw new IllegalArgumentException("VerificationParameters is null or empty");
        }
        return createVerificationScriptResourceWithoutParameters(resourceUrl, vendorKey, verificationParameters);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL resourceUrl) {
        return createVerificationScriptResourceWithoutParameters(resourceUrl, null, null);
    }

    private static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL resourceUrl, String vendorKey, String parameters) {
        if (resourceUrl == null) {
            throw new IllegalArgumentException("ResourceURL is null");
        }
        return new VerificationScriptResource(vendorKey, resourceUrl, parameters);
    }
}

/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here. */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Bundle customTargeting;

    protected AdRequest(Bundle customTargeting) {
        this.customTargeting = customTargeting;
    }

    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public static class Builder {
        protected final Bundle customTargeting = new Bundle();

        public AdRequest build() {
            return new AdRequest(new Bundle(customTargeting));
        }
    }
}

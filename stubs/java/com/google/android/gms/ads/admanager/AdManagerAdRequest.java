/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here. */
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

public final class AdManagerAdRequest extends AdRequest {
    AdManagerAdRequest(Bundle customTargeting) {
        super(customTargeting);
    }

    public static final class Builder extends AdRequest.Builder {
        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.putStringArrayList(key, new ArrayList<>(values));
            return this;
        }

        @Override
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(new Bundle(customTargeting));
        }
    }
}

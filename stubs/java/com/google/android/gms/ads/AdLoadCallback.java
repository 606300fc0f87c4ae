/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here. */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}

/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here. */
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * No ad server is reachable: every load ends in onAdFailedToLoad with "no fill", on the main
 * thread, so no interstitial is ever made, unless a test's own call gives the next load an ad.
 */
public abstract class AdManagerInterstitialAd {
    private static AdManagerInterstitialAd nextAd;

    /** For a test's own call only: the next load answers with this ad instead of no fill. */
    public static void answerNextLoadWith(AdManagerInterstitialAd ad) {
        nextAd = ad;
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request, final AdManagerInterstitialAdLoadCallback callback) {
        if (adUnitId == null) {
            throw new IllegalArgumentException("The ad unit ID must not be null.");
        }
        final AdManagerInterstitialAd ad = nextAd;
        nextAd = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    callback.onAdLoaded(ad);
                    return;
                }
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    public abstract String getAdUnitId();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}

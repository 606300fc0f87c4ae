/*
 * Requests an Ad Manager interstitial for the splash screen, using the ad unit id from the
 * application, but only when the application has one. A loaded ad is stored on the activity, the
 * pending adTimeoutTask is cancelled, and the ad is shown with the activity's callback. A failed
 * load, or an exception while requesting, also cancels adTimeoutTask and routes to the next
 * screen. isLaunched limits routing to a single time across all of these paths.
 */
package app.launch;

import com.bratebex.listen.model.welredor.WelredorManager;
import com.welredor.android.ads.WelredorAdManagerAdRequestBuilder;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

import analytics2.AnalyticsTracker;


/**
 * Loads and shows the splash interstitial; on failure the splash moves on to the next screen.
 */
public final class InterstitialLoadRunnable implements Runnable {
    public final SplashActivity activity;

    public InterstitialLoadRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run(){
        int apiLevel = SplashActivity.DEFAULT_CODE;
        activity.listenApp.getDfpAndroidId();
        // With no ad unit id nothing is requested, and nothing in this method moves the splash on.
        if (activity.listenApp.hasDfpAndroidId()) {
            try {
                AdManagerAdRequest request = new WelredorAdManagerAdRequestBuilder(WelredorManager.getInstance().getWelredor())
                        .build();
                // The load returns at once; its result arrives later through one of the callbacks
                // below.
                AdManagerInterstitialAd.load(activity, activity.listenApp.getDfpAndroidId(), request, new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        int apiLevel = SplashActivity.DEFAULT_CODE;
                        SplashActivity splashActivity = activity;
                        splashActivity.settingsStore = null;
                        if (null != splashActivity.handler) {
                            // Cancelling the timeout task stops it from routing again after this
                            // path has already handled the move on.
                            splashActivity.handler
                                    .removeCallbacks(splashActivity.adTimeoutTask);
                        }

                        if (!splashActivity.isLaunched) {
                            splashActivity.isLaunched = true;
                            splashActivity.routeToNextScreen();
                        }

                    }

                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                        // The ad is stored even when the splash has already moved on, but it is
                        // shown only while isLaunched is still false.
                        activity.settingsStore = interstitialAd;
                        int apiLevel = SplashActivity.DEFAULT_CODE;
                        if (!activity.isLaunched) {
                            AnalyticsTracker.getInstance().trackScreen("/interstitial/");
                            SplashActivity splashActivity = activity;
                            if (splashActivity.handler != null) {
                                splashActivity.handler
                                        .removeCallbacks(splashActivity.adTimeoutTask);
                            }

                            // The callback is attached before show, so dismissal and show failures
                            // both reach it.
                            activity.settingsStore.setFullScreenContentCallback(activity.deferredTask);
                            activity.settingsStore.show(activity);
                        }
                    }
                });
            } catch (Exception error) {
                // A failure while building or starting the request is handled the same way as a
                // failed load.
                SplashActivity splashActivity = activity;
                if (splashActivity.handler != null) {
                    splashActivity.handler.removeCallbacks(splashActivity.adTimeoutTask);
                }

                if (!splashActivity.isLaunched) {
                    splashActivity.isLaunched = true;
                    splashActivity.routeToNextScreen();
                }
            }

        }
    }
}

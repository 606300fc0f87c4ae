/*
 * Full-screen callbacks for the splash interstitial, each of which clears the activity's
 * settingsStore field, which holds the loaded ad. A dismissed ad or one that fails to show moves
 * the splash on at most once, guarded by isLaunched, and a dismissal also logs a close event.
 */
package app.launch;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import analytics2.AnalyticsTracker;

/**
 * Event callback for the splash interstitial ad.
 */
public final class InterstitialAdCallback extends FullScreenContentCallback {
    public final SplashActivity activity;


    public InterstitialAdCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        activity.settingsStore = null;
        // isLaunched is set before routing, so any later path that checks it will skip routing.
        if (!activity.isLaunched) {
            AnalyticsTracker.getInstance().logEvent("advert", "close", "interstitial", 0L);
            activity.isLaunched = true;
            activity.routeToNextScreen();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        // An ad that cannot show is released and the splash moves on, as after a close.
        activity.settingsStore = null;
        if (!activity.isLaunched) {
            activity.isLaunched = true;
            activity.routeToNextScreen();
        }
    }

    @Override
    public void onAdImpression() {

    }

    @Override
    public void onAdShowedFullScreenContent() {
        activity.settingsStore = null;
    }
}

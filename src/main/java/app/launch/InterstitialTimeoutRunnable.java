package app.launch;

/**
 * Continues to the next screen when the interstitial did not show in time,
 * provided the activity still holds its application objects and has not moved on yet.
 */
public final class InterstitialTimeoutRunnable implements Runnable {

    public final SplashActivity activity;

    public InterstitialTimeoutRunnable(SplashActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        int apiLevel = SplashActivity.DEFAULT_CODE;
        SplashActivity splashActivity = activity;
        // Does nothing if the activity has lost its application objects or another path has
        // already launched the next screen.
        if (splashActivity.listenApp != null
                && splashActivity.application != null
                && !splashActivity.isLaunched) {
            // Set before routing so a late ad callback cannot route again.
            splashActivity.isLaunched = true;
            splashActivity.routeToNextScreen();
        }
    }
}

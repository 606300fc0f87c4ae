/*
 * Waits two seconds on the calling thread, then asks the splash activity's application object to
 * start feed initialisation, when the activity holds one.
 */
package app.launch;

import com.bratebex.listen.controller.ListenMainApplication;

public final class DelayedAppInitRunnable implements Runnable {

    public final SplashActivity activity;

    public DelayedAppInitRunnable(SplashActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        try {
            // Blocks whichever thread runs it, and an interrupt only ends the wait early.
            Thread.sleep(2000L);
        } catch (Exception e) {

        }

        SplashActivity splashActivity = activity;
        ListenMainApplication listenApp = splashActivity.listenApp;
        if (listenApp != null) {
            listenApp
                    .startInitFeed(splashActivity);
        }
    }
}

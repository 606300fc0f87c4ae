/*
 * Opens the no-internet screen on top of the splash activity without finishing the splash.
 */
package app.launch;

import android.content.Intent;

import com.bratebex.listen.controller.activity.NoInternetActivity;

/**
 * Starts the {@link NoInternetActivity}.
 */
public final class NoInternetRunnable implements Runnable {

    public final SplashActivity activity;

    public NoInternetRunnable(SplashActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        Intent i = new Intent(activity, NoInternetActivity.class);
        // A plain start with no result requested, so nothing returns to the splash from the new
        // screen.
        activity.startActivity(i);
    }
}

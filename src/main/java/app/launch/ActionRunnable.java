/*
 * Runs one of two unrelated actions, picked by the kind value given at construction. Kind 0
 * handles an in-stream ad timing out: it logs an analytics event, cancels the activity's pending
 * sleep-timer callback, hides the activity's root view and finishes the activity. Any other kind
 * drives an audio player's progress update, but only while that player holds a live player
 * instance.
 */
package app.launch;

import android.os.Handler;
import android.view.View;

import com.bratebex.listen.controller.activity.InStreamActivity;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.player.ExoAudioPlayer;

import analytics2.AnalyticsTracker;

import com.google.android.exoplayer2.SimpleExoPlayer;

import uk.co.freeradio.R;

/**
 * Runnable whose behaviour is chosen by kind: 0 expects an AdTimeoutListener target, any other
 * value an ExoAudioPlayer target, whose progress it updates.
 */
public final class ActionRunnable implements Runnable {

    public final int kind;
    /**
     * Cast inside run to the type that kind implies, so a mismatched target and kind fail there
     * with a ClassCastException.
     */
    public final Object target;


    public ActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }


    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // in-stream ad timed out: cancel the sleep timer and close the activity
                InStreamActivity.AdTimeoutListener listener = (InStreamActivity.AdTimeoutListener) target;
                AnalyticsTracker.getInstance().logEvent("advert", "timeout", "instream", 0L);
                InStreamActivity activity = listener.activity;
                AppLog.debug("INS cancelSleepTimer()");
                Handler handler = activity.handler;
                // The handler may be null, and then there is no queued sleep-timer callback to
                // cancel.
                if (handler != null) {
                    handler.removeCallbacks(activity.sleepTimerRunnable);
                }
                listener.activity.findViewById(R.id.root).setVisibility(View.GONE);
                listener.activity.finish();
            }
            break;
            default: {
                SimpleExoPlayer player = ((ExoAudioPlayer) target).player;
                // Skips the progress update when the player has not been created yet or has
                // already been released.
                if (player != null) ((ExoAudioPlayer) target).progressRunnable.run();
            }
            break;
        }
    }
}

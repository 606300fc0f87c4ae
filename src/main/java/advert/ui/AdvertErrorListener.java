/*
 * Treats a playback error like completion: it flags the activity's media as finished and asks it
 * to close if done, but leaves the advert timer running.
 */
package advert.ui;

import android.media.MediaPlayer;

import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.activity.AimAdvertActivity;

public final class AdvertErrorListener implements MediaPlayer.OnErrorListener {

    public final AimAdvertActivity activity;

    public AdvertErrorListener(final AimAdvertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
        AppLog.error("onError()");

        activity.mediaFinished = true;
        activity.closeIfDone();

        // Returning true marks the error as handled, so MediaPlayer does not also call its
        // completion listener.
        return true;
    }
}

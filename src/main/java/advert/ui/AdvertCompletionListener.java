/*
 * Handles the end of advert playback for the owning activity: it flags the media as finished,
 * stops the advert timer, then lets the activity decide whether to close.
 */
package advert.ui;

import android.media.MediaPlayer;

import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.activity.AimAdvertActivity;

public final class AdvertCompletionListener implements MediaPlayer.OnCompletionListener {

    public final AimAdvertActivity activity;

    public AdvertCompletionListener(final AimAdvertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(final MediaPlayer mp) {
        AppLog.debug("onCompletion()");

        activity.mediaFinished = true;

        activity.stopAdvertTimer();

        // Runs after the flag is set, so the close check sees the media as finished.
        activity.closeIfDone();
    }
}

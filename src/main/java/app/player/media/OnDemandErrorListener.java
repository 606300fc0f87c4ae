/*
 * Error listener for the on-demand binder: an error from its current MediaPlayer is logged, the
 * stream URL cleared, the player released and the noisy receiver re-registered; other players are
 * ignored.
 */
package app.player.media;

import android.media.MediaPlayer;

import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.player.OnDemandServiceBinder;

public final class OnDemandErrorListener implements MediaPlayer.OnErrorListener {

    public final OnDemandServiceBinder binder;

    public OnDemandErrorListener(final OnDemandServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public final boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        if (mediaPlayer == binder.mediaPlayer) {
            AppLog.error("onError [" + what + "] with extra [" + extra + "]");

            binder.streamUrl = null;
            binder.releasePlayer();
            binder.registerNoisyReceiver();
        }
        // False tells MediaPlayer the error was not handled, so it also calls the completion
        // listener.
        return false;
    }
}

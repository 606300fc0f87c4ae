/*
 * Error listener for the streaming binder: an error from its current MediaPlayer is logged, the
 * pending URL is cleared, the player is stopped and onBufferStall is called. Other players' errors
 * are ignored, and false is returned in every case.
 */
package app.player.media;

import android.media.MediaPlayer;

import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.player.StreamingServiceBinder;

public final class StreamingErrorListener implements MediaPlayer.OnErrorListener {

    public final StreamingServiceBinder binder;

    public StreamingErrorListener(final StreamingServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public final boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        if (mediaPlayer == binder.mediaPlayer) {
            AppLog.error("onError [" + what + "] with extra [" + extra + "]");

            binder.pendingUrl = null;
            binder.stopPlayer();
            binder.onBufferStall();
        }
        return false;
    }
}

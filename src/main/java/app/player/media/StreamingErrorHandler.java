/*
 * Error listener for a streaming player: errors from other MediaPlayers pass unhandled, a what of
 * 1 is logged and reported handled, and any other code sets stopping and restarts playback.
 */
package app.player.media;

import android.media.MediaPlayer;

import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.player.StreamingPlayer;

public final class StreamingErrorHandler implements MediaPlayer.OnErrorListener {

    public final StreamingPlayer player;

    public StreamingErrorHandler(final StreamingPlayer player) {
        this.player = player;
    }

    @Override
    public final boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        if (mediaPlayer == player.mediaPlayer) {
            AppLog.error("onError [" + what + "] with extra [" + extra + "]");
            if (what == 1) {
                AppLog.error("Ignore Error(1,-110)");
                // True marks the error handled, so MediaPlayer does not also call the completion
                // listener.
                return true;
            } else {
                player.stopping = true;
                player.startPlayback();
            }
        }
        return false;
    }
}

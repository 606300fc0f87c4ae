/*
 * Completion listener for a streaming player that restarts playback when its current MediaPlayer
 * finishes and no stop was requested; completions from other players or during a stop are ignored.
 */
package app.player.media;

import android.media.MediaPlayer;

import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.player.StreamingPlayer;

public final class StreamingCompletionListener implements MediaPlayer.OnCompletionListener {

    public final StreamingPlayer player;

    public StreamingCompletionListener(final StreamingPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(final MediaPlayer mediaPlayer) {
        if (mediaPlayer == player.mediaPlayer && !player.stopping) {
            AppLog.error("Trying to restart the stream...");
            player.startPlayback();
        }
    }
}

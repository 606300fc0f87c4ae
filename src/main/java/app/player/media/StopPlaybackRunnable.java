/*
 * Runnable that pauses the inner ExoPlayer by clearing play-when-ready, which keeps its media and
 * position; a null player is skipped.
 */
package app.player.media;

import com.renvolia.framework.player.ExoAudioPlayer;

public final class StopPlaybackRunnable implements Runnable {

    public final ExoAudioPlayer player;

    public StopPlaybackRunnable(final ExoAudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.player != null) {
            player.player.setPlayWhenReady(false);
        }
    }
}

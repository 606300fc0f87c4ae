/*
 * Runnable that seeks the inner ExoPlayer to a millisecond position, setting play-when-ready first
 * only when the player is ready and not paused; a null player is skipped.
 */
package app.player.media;

import com.renvolia.framework.player.ExoAudioPlayer;

public final class SeekRunnable implements Runnable {

    public final ExoAudioPlayer player;

    public final int position;

    public SeekRunnable(final ExoAudioPlayer player, final int position) {
        this.player = player;
        this.position = position;
    }

    @Override
    public final void run() {
        if (player.player != null) {
            player.player.setPlayWhenReady(player.isReady && !player.paused);
            player.player.seekTo(position);
        }
    }
}

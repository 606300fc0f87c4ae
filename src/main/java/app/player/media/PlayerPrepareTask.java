package app.player.media;

import com.google.android.exoplayer2.source.a_2;
import com.google.android.exoplayer2.source.j_2;
import com.renvolia.framework.player.PlayerServiceBinder;

/**
 * Attaches a media source to the already built ExoPlayer and starts it; does nothing if no player
 * exists.
 */
public final class PlayerPrepareTask implements Runnable {

    public final PlayerServiceBinder player;

    public final j_2 mediaSource;

    public PlayerPrepareTask(final PlayerServiceBinder player, final a_2 mediaSource) {
        this.player = player;
        this.mediaSource = mediaSource;
    }

    @Override
    public final void run() {
        if (player.exoPlayer != null) {
            // register the media source event listener
            mediaSource.c(player.mainHandler, player.mediaSourceListener);

            // set the event handler for the player
            player.exoPlayer.addEventListener(player);

            // start playing when ready
            player.exoPlayer.setPlayWhenReady(true);

            // set the media source
            player.exoPlayer.setMediaSource(mediaSource);

            // prepare to play
            player.exoPlayer.prepare();

            // reset pending retry
            player.retryPending = false;
        }
    }
}

package app.player.media;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.renvolia.framework.player.PlayerServiceBinder;

/**
 * Attaches a media source to the already built ExoPlayer and starts it; does nothing if no player
 * exists.
 */
public final class PlayerPrepareTask implements Runnable {

    public final PlayerServiceBinder player;

    public final MediaSource mediaSource;

    public PlayerPrepareTask(final PlayerServiceBinder player, final BaseMediaSource mediaSource) {
        this.player = player;
        this.mediaSource = mediaSource;
    }

    @Override
    public final void run() {
        if (player.exoPlayer != null) {
            // register the media source event listener
            mediaSource.addEventListener(player.mainHandler, player.mediaSourceEventListener);

            // set the event handler for the player
            player.exoPlayer.addListener(player);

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

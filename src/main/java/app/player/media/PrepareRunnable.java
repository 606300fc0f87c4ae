/*
 * Runnable that, for type 0, attaches the ExoAudioPlayer's listener to its inner player and
 * prepares the given media source; other types do nothing.
 */
package app.player.media;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.renvolia.framework.player.ExoAudioPlayer;

public final class PrepareRunnable implements Runnable {

    public final int type;

    public final Object target;

    public final Object argument;

    public PrepareRunnable(final Object target, final int type, final Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                final ExoAudioPlayer player = (ExoAudioPlayer) target;
                final MediaSource mediaSource = (MediaSource) argument;

                // A null inner player skips the whole setup.
                if (player.player != null) {
                    // register the player event listener, then prepare the media source
                    final Player.Listener eventHandler = player.playerListener;
                    player.player.addListener(eventHandler);
                    // Autoplays only without a saved position: a lastPosition of 0 or less starts
                    // as soon as the player is ready, while 4500 leaves play-when-ready false
                    // until a later call.
                    player.player.setPlayWhenReady(player.lastPosition <= 0);
                    player.player.setMediaSource(mediaSource);
                    player.player.prepare();
                }
                break;
            default:
                break;
        }
    }
}

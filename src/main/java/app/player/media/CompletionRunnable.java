/*
 * Runnable that, for type 0, sets play-when-ready on the target player's inner ExoPlayer; any
 * other type does nothing.
 */
package app.player.media;

import com.renvolia.framework.player.ExoAudioPlayer;

public final class CompletionRunnable implements Runnable {

    public final int type;

    public final Object target;

    public CompletionRunnable(final Object target, final int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // The target is cast only in case 0, so other types accept any object; a null inner player
        // is skipped.
        switch (type) {
            case 0:
                final ExoAudioPlayer player = (ExoAudioPlayer) target;
                if (player.player != null) {
                    player.player.setPlayWhenReady(true);
                }
                break;
            default:
                break;
        }
    }
}

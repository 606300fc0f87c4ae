package app.player.media;

import android.media.MediaPlayer;

/**
 * Thread that resets and then releases a MediaPlayer off the calling thread.
 */
public final class MediaPlayerReleaser extends Thread {

    public final MediaPlayer player;

    public MediaPlayerReleaser(final MediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        try {
            player.reset();
        } catch (final Exception e) {
            androidx.appcompat.widget.l_2.e(e, android.support.v4.media.c_2.e("Exception: "));
        }
        // release runs even when reset throws, so the native player is always freed.
        player.release();
    }
}

/*
 * Thread that tears down a MediaPlayer off the caller's thread: it resets the player, logging any
 * exception, then releases it.
 */
package app.player.media;

import com.google.android.gms.internal.ads.AppLog;
import android.media.MediaPlayer;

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
            AppLog.error(e, new StringBuilder("Exception: "));
        }
        // Release runs even when reset throws, because the catch above only logs.
        player.release();
    }
}

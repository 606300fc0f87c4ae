/*
 * Buffering-update listener that discards every report; its callback body is empty.
 */
package app.player.media;

import android.media.MediaPlayer;

public final class NoOpBufferingListener implements MediaPlayer.OnBufferingUpdateListener {

    @Override
    public final void onBufferingUpdate(final MediaPlayer mediaPlayer, final int percent) {
    }
}

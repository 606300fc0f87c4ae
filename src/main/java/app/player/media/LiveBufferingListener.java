/*
 * Buffering-update listener whose callback ignores every progress report, so registering it has no
 * effect.
 */
package app.player.media;

import android.media.MediaPlayer;

public final class LiveBufferingListener implements MediaPlayer.OnBufferingUpdateListener {

    @Override
    public final void onBufferingUpdate(final MediaPlayer mediaPlayer, final int percent) {
    }
}

/*
 * Only logs when a MediaPlayer finishes preparing; it starts no playback itself.
 */
package advert.ui;

import android.media.MediaPlayer;

import com.google.android.gms.internal.ads.AppLog;

public final class AdvertPreparedListener implements MediaPlayer.OnPreparedListener {

    @Override
    public final void onPrepared(final MediaPlayer mp) {
        AppLog.debug("onPrepared()");
    }
}

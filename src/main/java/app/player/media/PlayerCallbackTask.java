/*
 * Runnable that resolves the current playlist entry for a URL, then either starts proxy playback
 * when resume is true or prepares the source when it is false.
 */
package app.player.media;

import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.player.StreamingPlayer;

public final class PlayerCallbackTask implements Runnable {

    public final StreamingPlayer player;

    public final boolean resume;

    public final String url;

    public PlayerCallbackTask(final StreamingPlayer player, final boolean resume, final String url) {
        this.player = player;
        this.resume = resume;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            if (resume) {
                player.startProxyPlayback(player.resolvePlaylistEntry(player.playlistIndex, url, true));
            } else {
                player.prepareSource(player.resolvePlaylistEntry(player.playlistIndex, url, true));
            }
        } catch (final Exception e) {
            // attempt to playback
            AppLog.error(e.getClass().getName() + ": " + e.getMessage());
            e.printStackTrace();
            // Any exception is logged and falls back to startPlayback, so a failed resolution
            // still attempts playback.
            player.startPlayback();
        }
    }
}

/*
 * Runnable that, for type 0, starts an on-demand item on an ExoAudioPlayer: it shows a buffering
 * notification, picks the stream URL, then hands it to the session callback for decoration, or
 * straight to onUrlDecorated when none is set. Other types do nothing.
 */
package app.player.media;

import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.ExoAudioPlayer;

import uk.co.freeradio.R;

import util.NetworkUtils;

public final class PlaybackRunnable implements Runnable {

    public final int type;

    public final Object target;

    public final Object argument;

    public PlaybackRunnable(final Object target, final int type, final Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                final ExoAudioPlayer player = (ExoAudioPlayer) target;
                final OnDemandItem item = (OnDemandItem) argument;

                try {
                    if (player.notificationManager != null) {
                        player.notificationManager.update(player.notificationIcon, player.defaultArtwork, player.context.getString(R.string.notification_buffering), item.title, item.description, player.isPlaying(), player.paused);
                    }

                    String url = null;

                    // The low-quality URL is used only when one exists and Wi-Fi is not connected;
                    // otherwise hqUrl is used, which may itself be null.
                    if (item.lqUrl != null && !NetworkUtils.isWifiConnected(player.context)) {
                        url = item.lqUrl;
                    } else {
                        url = item.hqUrl;
                    }

                    // check for null session callback
                    if (player.sessionCallback == null) {
                        player.onUrlDecorated(url);
                        return;
                    }

                    // The player is also passed as the callback, so the decorator reports back
                    // through its onUrlDecorated or onUrlDecorationFailed.
                    player.sessionCallback.decorateOnDemandUrl(url, player);
                } catch (final Exception e) {
                    e.getMessage();
                    e.printStackTrace();
                    // Any failure here is printed and clears the stopping flag; nothing is
                    // reported further.
                    player.stopping = false;
                }
                break;
            default:
                break;
        }
    }
}

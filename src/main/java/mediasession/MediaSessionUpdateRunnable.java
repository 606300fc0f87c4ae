package mediasession;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.controller.MainApplication;

import util.MediaSessionController;
import util.NetworkUtils;

/**
 * Publishes the cast player's state and the cast item's title, subtitle and artwork to the media
 * session, on the main thread; does nothing without a cast service.
 */
public final class MediaSessionUpdateRunnable implements Runnable {

    public final AimChromecastService service;
    public final String title;
    public final String subtitle;
    public final Bitmap artwork;

    public MediaSessionUpdateRunnable(AimChromecastService service, String title, String subtitle, Bitmap artwork) {
        this.service = service;
        this.title = title;
        this.subtitle = subtitle;
        this.artwork = artwork;
    }

    @Override
    public void run() {
        if (service == null || MainApplication.instance == null) {
            return;
        }
        MediaSessionController controller = MediaSessionController.getInstance(MainApplication.instance);
        controller.ensureSessionActive();
        int state = AimChromecast.getInstance().isPlaying() ? PlaybackStateCompat.STATE_PLAYING
                : AimChromecast.getInstance().isPaused() ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_STOPPED;
        controller.setPlaybackState(new PlaybackStateCompat.Builder().setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f, SystemClock.elapsedRealtime())
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY_PAUSE).build());
        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();
        metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, NetworkUtils.isEmpty(title) ? "-" : title);
        metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, NetworkUtils.isEmpty(subtitle) ? "-" : subtitle);
        metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, NetworkUtils.isEmpty(title) ? "-" : title);
        metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, NetworkUtils.isEmpty(subtitle) ? "-" : subtitle);
        if (service.showArtwork && artwork != null && !artwork.isRecycled()) {
            metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artwork);
        }
        if (controller.session != null) {
            controller.session.setMetadata(metadata.build());
        }
    }
}

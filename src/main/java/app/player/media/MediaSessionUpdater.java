/*
 * Runnable that republishes the shared media session with a streaming binder's current track.
 * Unless the binder has no service, it turns off any existing session and has the controller make
 * one active. It then sets a playing or stopped state and title, artist and optional artwork
 * metadata.
 */
package app.player.media;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.StreamingServiceBinder;

import util.MediaSessionController;
import util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public final class MediaSessionUpdater implements Runnable {

    public final StreamingServiceBinder binder;

    public final String title;

    public final String artist;

    public final Bitmap art;

    public MediaSessionUpdater(final StreamingServiceBinder binder, final String title, final String artist, final Bitmap art) {
        this.binder = binder;
        this.title = title;
        this.artist = artist;
        this.art = art;
    }

    @Override
    public final void run() {
        if (binder.service == null) {
            return;
        }

        try {
            final MediaSessionController mediaSessionController = MediaSessionController.getInstance(MainApplication.instance);

            // A session that does not exist yet is skipped here; ensureSessionActive runs either
            // way.
            if (mediaSessionController.session != null) {
                mediaSessionController.session.setActive(false);
            }
            mediaSessionController.ensureSessionActive();

            final int playbackState;
            final List<PlaybackStateCompat.CustomAction> customActions = new ArrayList<>();
            // Only two states are reported: playing when the binder is active, stopped otherwise,
            // never paused.
            if (binder.isActive()) {
                playbackState = PlaybackStateCompat.STATE_PLAYING;
            } else {
                playbackState = PlaybackStateCompat.STATE_STOPPED;
            }

            // -1 is the library's unknown-position value; speed 1.0 and the elapsed-realtime stamp
            // come with it.
            mediaSessionController.setPlaybackState(new PlaybackStateCompat.Builder().setState(playbackState, -1, 1.0f, SystemClock.elapsedRealtime()).setActions(567).build());

            final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

            // Where NetworkUtils.isEmpty reports true, title and artist become "-", so both the
            // display keys and the standard keys carry text.
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, NetworkUtils.isEmpty(title)?"-":title);
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, NetworkUtils.isEmpty(artist)?"-":artist);
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, NetworkUtils.isEmpty(title)?"-":title);
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, NetworkUtils.isEmpty(artist)?"-":artist);

            // Artwork is attached only when the binder allows it and the bitmap is present and not
            // recycled, since a recycled bitmap cannot be drawn.
            if (binder.showArtwork && art != null && !art.isRecycled()) {
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, art);
            }

            final MediaMetadataCompat metadata = metadataBuilder.build();

            if (mediaSessionController.session != null) {
                mediaSessionController.session.setMetadata(metadata);
            }
        } catch (final ClassCastException e) {
            e.printStackTrace();
        }
    }
}

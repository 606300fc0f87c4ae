/*
 * Android service that passes playback commands to the AimChromecast singleton and mirrors title,
 * subtitle and artwork into the system media session and notification. Binding stores this
 * instance on the singleton so the singleton can reach the service. Start intents carry
 * package-qualified action strings that are mapped onto singleton calls. ArtworkLoadTask downloads
 * artwork off the main thread, caches it, then refreshes the notification and media session. The
 * command, media-session and artwork-apply paths each return early when the singleton reports no
 * connection.
 */
package com.renvolia.framework.chromecast;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioService;
import com.renvolia.framework.player.MediaSessionHelper;
import com.renvolia.framework.player.StreamingApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import mediasession.MediaSessionUpdateRunnable;

import notification.NotificationController;

import app.player.media.AudioEventListener;
import app.player.media.MediaButtonHelper;
import app.player.media.RemoteControlHelper;

import util.ImageCache;

import uk.co.freeradio.R;

public class AimChromecastService extends AudioService
        implements AudioEventListener {

    /***
     * If set to true, the media session is updated with the current metadata
     */
    public static boolean mediaSessionEnabled = true;

    /**
     * Obtained in onCreate; used only by the pre-API-26 path to register the media button receiver
     * and remote control client.
     */
    public AudioManager audioManager = null;
    /**
     * Filled by ArtworkLoadTask, which stores each decoded bitmap under the URL it was downloaded
     * from.
     */
    public ImageCache imageCache;

    /**
     * Replaced with a new helper every time updateMediaSession runs on API levels below 26.
     */
    public MediaSessionHelper mediaSession;
    /**
     * Must be set before updateMediaSession runs on older API levels, because it is both the
     * target of the media-button intent and the registered receiver.
     */
    public ComponentName mediaButtonReceiver;

    /**
     * Set by the STOP action to the inverse of persistentStop; when true, the next IDLE audio
     * event cancels the notification.
     */
    public boolean notifyOnIdle;
    public NotificationController notificationHelper;
    public NotificationController.Builder listener;

    /**
     * title, subtitle and artwork are the metadata copied into both the notification and the media
     * session.
     */
    public String title;
    public String subtitle;
    public Bitmap artwork;

    //Settings
    public static boolean persistentStop;

    /**
     * Returned from onBind so that clients in the same process can call this service instance
     * directly.
     */
    public final class LocalBinder extends Binder {
        public AimChromecastService getService() {
            return AimChromecastService.this;
        }
    }

    public LocalBinder binder = new LocalBinder();


    //Internal Settings
    public int defaultArtwork = R.drawable.status;
    /**
     * Read only on the pre-API-26 path; when false, no bitmap is put into the session metadata.
     */
    public boolean showArtwork = true;
    /**
     * Set to the same bitmap as artwork whenever ArtworkLoadTask delivers a result while
     * connected.
     */
    public Bitmap currentArtwork;

    @Override
    public final void onCreate() {
        super.onCreate();
        this.imageCache = ImageCache.getInstance();
        // Fetched after super.onCreate so the service context is ready before system services are
        // requested.
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        //release the player on removal from recents
        AimChromecast.getInstance().release();
        //and stop the service
        stopSelf();
        // The player is released and stopSelf requested before the superclass handler runs, so
        // swiping the app away ends casting.
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public final void audioEventReceived(AudioEvent event) {
        // All three conditions must hold, so a missing notification controller or a persistent
        // stop leaves the notification in place.
        if (event.state == StreamingApplication.PlayerState.IDLE
                && this.notifyOnIdle && notificationHelper != null) {
            notificationHelper.cancel(12345678);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        ((AimChromecast) AimChromecast.getInstance()).service = this;
        // Each bind overwrites the singleton's service reference with this instance.
        return this.binder;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        // Null intents and intents received while no cast session is connected are ignored.
        if (intent != null && AimChromecast.getInstance().isConnected()) {
            String action = intent.getAction();

            this.getClass().getPackage().getName();


            //START/STOP/PLAY/PAUSE
            if (action != null) {
                // Action strings are prefixed with the runtime class's package: for this class
                // that is com.renvolia.framework.chromecast, so PLAY arrives as
                // com.renvolia.framework.chromecast.action.PLAY. A subclass in another package
                // would change the expected prefix.
                if (action.equals(this.getClass().getPackage().getName() + ".action.PLAY")) {
                    AimChromecast.getInstance().play();
                } else if (action.equals(this.getClass().getPackage().getName() + ".action.STOP")) {
                    AimChromecast.getInstance().stop();
                    this.notifyOnIdle = !persistentStop;
                } else if (action.equals(this.getClass().getPackage().getName() + ".action.PAUSE_ONDEMAND")) {
                    //just pause in case of on-demand streams
                    AimChromecast.getInstance().togglePlayback();
                } else if (action.equals(this.getClass().getPackage().getName() + ".action.PLAY_PAUSE")) {
                    // Live streams are stopped and restarted rather than paused; only on-demand
                    // streams are toggled.
                    if(AimChromecast.getInstance().isLive()) {
                        if (AimChromecast.getInstance().isPlaying()) {
                            AimChromecast.getInstance().stop();
                        } else {
                            AimChromecast.getInstance().play();
                        }
                    } else {
                        //just pause in case of on-demand streams
                        AimChromecast.getInstance().togglePlayback();
                    }
                } else if (action.equals(this.getClass().getPackage().getName() + ".action.NEXT")) {
                    AimChromecast.getInstance().next();
                } else if (action.equals(this.getClass().getPackage().getName() + ".action.PREVIOUS")) {
                    AimChromecast.getInstance().previous();
                } else if (action.equals(this.getClass().getPackage().getName() + ".action.FORWARD")) {
                    AimChromecast.getInstance().reset();
                } else if (action.equals(this.getClass().getPackage().getName() + ".action.REWIND")) {
                    AimChromecast.getInstance().resetPlayer();
                } else if (action.equals(this.getClass().getPackage().getName() + ".action.CLOSE")) {
                    AimChromecast.getInstance().close();
                }
            }
        }
        // The service is not recreated by the system after being killed.
        return START_NOT_STICKY;
    }

    /**
     * Chooses between two session-update paths by API level, and does nothing when disconnected or
     * when mediaSessionEnabled is false.
     */
    public final void updateMediaSession()
    {
        if(!AimChromecast.getInstance().isConnected()) return;

        //set the current media session if available
        if (AimChromecastService.mediaSessionEnabled) {

            if (Build.VERSION.SDK_INT >= 26) {
                // The fields are copied into locals before posting, so the queued runnable carries
                // the values as they were at call time.
                final String title = this.title;
                final String subtitle = this.subtitle;
                final Bitmap artwork = this.artwork;
                new Handler(Looper.getMainLooper()).post(new MediaSessionUpdateRunnable(
                        this,
                        title,
                        subtitle,
                        artwork
                ));
            }else {
                // Older API levels build a new session from a broadcast intent aimed at
                // mediaButtonReceiver, register it with the audio manager, then set flags, state
                // and metadata in that order.
                Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaIntent.setComponent(this.mediaButtonReceiver);
                //create the media session
                this.mediaSession = new MediaSessionHelper(PendingIntent.getBroadcast(this, 0, mediaIntent, PendingIntent.FLAG_IMMUTABLE));
                //make it current by overriding the current client
                MediaButtonHelper.registerReceiver(this.audioManager, this.mediaButtonReceiver);
                RemoteControlHelper.registerClient(this.audioManager, this.mediaSession);

                //refresh media session
                this.mediaSession.setTransportControlFlags(36);
                //set playback state
                if (AimChromecast.getInstance().isPlaying()) {
                    // The playback-state code passed depends only on whether the singleton reports
                    // that it is playing.
                    this.mediaSession.setPlaybackState(3);
                }else {
                    this.mediaSession.setPlaybackState(1);
                }
                //set metadata
                MediaSessionHelper.MetadataEditor builder = this.mediaSession.editMetadata();
                builder.putString(1, this.title);
                builder.putString(7, this.subtitle);
                if (this.showArtwork) {
                    builder.putBitmap(this.artwork);
                }
                builder.apply();
            }
        }
    }


    /**
     * Downloads the artwork from the given URL, caches it and updates the notification and media session.
     */
    public final class ArtworkLoadTask extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] params) {
            // The task must be started with a String array whose first element is the artwork URL;
            // any other argument type fails this cast.
            String artworkURL = ((String[]) params)[0];
            Bitmap artwork = null;
            try {
                URL url = new URL(artworkURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // decodeStream returns null when the response is not a decodable image, and only
                // non-null bitmaps are cached.
                Bitmap decoded = BitmapFactory.decodeStream(connection.getInputStream());
                if (decoded != null) {
                    // add to cache
                    AimChromecastService.this.imageCache.cacheBitmap(artworkURL, decoded);
                }
                artwork = decoded;
            } catch (IOException e) {
                // ignored, no artwork is returned
            } catch (Error err) {
                // Any Error, such as running out of memory while decoding, triggers a garbage
                // collection request and leaves the result null.
                System.gc();
            }
            return artwork;
        }

        @Override
        public final void onPostExecute(Object result) {
            // The result can be null after a failed download; it is still assigned below, so a
            // failure replaces the previous artwork with null.
            Bitmap artwork = (Bitmap) result;
            // The session may have disconnected while the download ran; in that case the result is
            // dropped.
            if (AimChromecast.getInstance().isConnected()) {
                // used for updates
                AimChromecastService.this.currentArtwork = artwork;
                AimChromecastService.this.artwork = artwork;

                if (AimChromecastService.this.notificationHelper != null) {
                    // update notification only when notificationHelper exists
                    AimChromecastService.this.notificationHelper.update(
                            AimChromecastService.this.defaultArtwork,
                            artwork,
                            null,
                            AimChromecastService.this.title,
                            AimChromecastService.this.subtitle,
                            AimChromecast.getInstance().isPlaying(),
                            !AimChromecast.getInstance().isLive());
                }
                //update artwork into the current media session
                AimChromecastService.this.updateMediaSession();

            }
        }

    }

}

/*
 * Manages on-demand audio playback for a bound service: a playlist position, one MediaPlayer, and
 * the system hooks around it (wake and Wi-Fi locks, call-state listener, noisy-audio receiver,
 * media session and notification). attachService has to run first, because it sets the service,
 * context, audioManager, notificationBuilder and database that later methods use. startStream
 * builds and prepares a MediaPlayer, and releasePlayer hands it to ReleasePlayerThread. Every
 * state change goes through notifyState, which turns it into an AudioEvent for each registered
 * AudioEventListener. Metadata reaches the platform through updateMediaSession on API 26 and
 * above, and through MediaSessionHelper via registerMediaButton below that.
 */
package com.renvolia.framework.player;

import com.google.android.gms.internal.ads.AppLog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renvolia.framework.controller.MainApplication;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import app.player.media.AudioEventListener;
import app.player.media.CallStateListener;
import app.player.media.LiveBufferingListener;
import app.player.media.MediaButtonHelper;
import app.player.media.RemoteControlHelper;
import app.player.media.OnDemandCompletionListener;
import app.player.media.OnDemandDatabase;
import app.player.media.OnDemandErrorListener;
import app.player.media.UrlResolverCallback;
import app.player.media.PositionMarkerList;
import app.player.media.OnDemandStarter;
import app.player.media.UrlDecorationCallback;
import app.player.media.UrlDecorator;

import notification.NotificationController;

import util.ImageCache;
import util.MediaSessionController;
import util.NetworkUtils;

import uk.co.freeradio.R;

/**
 * Fields are public, and the listener objects built in startStream and attachService are given
 * this instance, so its fields are reachable from them.
 */
public class OnDemandServiceBinder extends Binder implements UrlDecorationCallback {
    /**
     * Created once in the static initializer and shared by every binder in the process, so all
     * requests use one OkHttp connection pool.
     */
    public static final OkHttpClient httpClient;

    static {
        httpClient = new OkHttpClient();
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the binder; scheduleProgressUpdate posts its delayed updates here.
     */
    public Handler handler;
    /**
     * When true, updateMediaSession reports STATE_PAUSED even if the player is playing, and
     * NoisyReceiver ignores the broadcast.
     */
    public boolean paused;
    public NotificationController notificationManager;
    /**
     * Set to 300000 ms (five minutes) in the constructor.
     */
    public int bufferTimeoutMs;
    /**
     * Set to 15000 ms (fifteen seconds) in the constructor.
     */
    public int progressIntervalMs;
    public NotificationController.Builder notificationBuilder;
    public boolean shuffle;
    public boolean repeat;
    public int notificationIcon;
    /**
     * A null list means there is no playlist, and playNext and playPrevious then do nothing;
     * currentIndex is the position in this list and is only changed to a valid index.
     */
    public ArrayList<OnDemandItem> items;
    public int currentIndex;
    public String title, description, artist;
    public Bitmap artwork, defaultArtwork;
    public String userAgent;
    public PositionMarkerList notificationHelper;
    public int lastPosition;
    public UrlDecorator sessionCallback;
    public Service service;
    public Context context;
    /**
     * startStream uses this as the data source and releasePlayer sets it back to null, so it must
     * be set before each startStream.
     */
    public String streamUrl;
    public MediaPlayer mediaPlayer;
    public NoisyReceiver noisyReceiver;
    public IntentFilter noisyFilter;
    public MediaSessionHelper mediaSession;
    /**
     * Picks the hook startStream calls: onBeforeStream when true, onPause when false.
     */
    public boolean preRollEnabled;
    /**
     * True from startStream until releasePlayer; if startStream runs while it is true, the
     * previous player is released first.
     */
    public boolean preRollPlaying;
    public OnDemandDatabase database;
    /**
     * playerState holds the last state passed to notifyState and is compared there to drop
     * repeats.
     */
    public StreamingApplication.PlayerState state, playerState;
    public boolean artworkEnabled = true;
    public ImageCache mediaManager;
    public UrlResolverCallback listener;
    /**
     * Copy-on-write, so a listener may add or remove listeners while notifyState iterates without
     * a ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<AudioEventListener> audioListeners;
    /**
     * Static, so each attachService replaces the locks for all instances; both are created there
     * but not acquired.
     */
    public static PowerManager.WakeLock wakeLock = null;
    /**
     * Static switch checked by showNotification; when false, no metadata is pushed from there at
     * all.
     */
    public static boolean mediaSessionEnabled = true;
    public static WifiManager.WifiLock wifiLock = null;
    public AudioManager audioManager = null;
    public volatile Thread workerThread;
    /**
     * Must be set before registerMediaButton, which aims the MEDIA_BUTTON intent at this
     * component.
     */
    public ComponentName mediaButtonReceiver;

    // represents the player state used by the MediaPlayer
    public enum PlayMode {
        IDLE, BUFFERING, PLAYING, ERROR
    }

    /**
     * Only sets defaults; no system service is touched here, since context is available only after
     * attachService.
     */
    public OnDemandServiceBinder() {
        PlayMode mPlayMode = PlayMode.IDLE;
        paused = false;
        notificationManager = null;
        listener = null;
        handler = new Handler();
        items = null;
        currentIndex = 0;
        repeat = false;
        state = StreamingApplication.PlayerState.IDLE;
        shuffle = false;
        lastPosition = -1;
        notificationIcon = R.drawable.status;
        defaultArtwork = null;
        title = null;
        description = null;
        artist = null;
        Random rnd = new Random();
        new ArrayList<>();
        sessionCallback = null;
        // Indicates if the player is paused by user request or due audio focus loss
        PauseReason mPauseReason = PauseReason.UserRequest;

        // Indicates if we have audio focus
        AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
        // Filter and receiver are created once per binder and registered later in
        // registerNoisyReceiver.
        noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        noisyReceiver = new NoisyReceiver();
        bufferTimeoutMs = 300000;
        progressIntervalMs = 15000;
        userAgent = null;
        streamUrl = null;
        preRollPlaying = false;
        preRollEnabled = true;
        audioListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Does nothing under Android Auto or below API 26; the text and artwork are captured at call
     * time, but paused and isPlaying are read when the posted runnable runs on the main thread.
     */
    private void updateMediaSession(final String title, final String artist, final Bitmap artwork) {
        if (MainApplication.instance.isAndroidAuto) return;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (service == null) return;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        MediaSessionController mediaSession = MediaSessionController.getInstance(MainApplication.instance);
                        final MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder();

                        // The session is set inactive and then reactivated through
                        // ensureSessionActive, so each update goes through a deactivate and
                        // activate cycle.
                        if (mediaSession.session != null) {
                            mediaSession.session.setActive(false);
                        }
                        
                        mediaSession.ensureSessionActive();
                        
                        final boolean paused = OnDemandServiceBinder.this.paused;
                        final boolean playing = isPlaying();
                        
                        // For example, paused true gives STATE_PAUSED even while playing; paused
                        // false and isPlaying false gives STATE_STOPPED.
                        final int state = paused ? PlaybackStateCompat.STATE_PAUSED : playing ? 
                                PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_STOPPED;
                        
                        final ArrayList<PlaybackStateCompat.CustomAction> customActions = new ArrayList<>();
                        
                        final long actions = PlaybackStateCompat.ACTION_PLAY | 
                                PlaybackStateCompat.ACTION_PAUSE | 
                                PlaybackStateCompat.ACTION_REWIND | 
                                PlaybackStateCompat.ACTION_FAST_FORWARD | 
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT | 
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | 
                                PlaybackStateCompat.ACTION_PLAY_PAUSE;
                        
                        // The position is reported as PLAYBACK_POSITION_UNKNOWN at speed 1.0, so
                        // the elapsed-realtime stamp only marks when the state was set.
                        final long uptimeMillis = SystemClock.elapsedRealtime();
                        
                        mediaSession.setPlaybackState(
                                new PlaybackStateCompat.Builder().setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f,
                                        uptimeMillis).setActions(actions).setActiveQueueItemId(
                                        PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN).build());
                        
                        // A null or empty title or artist is shown as "-".
                        metaData.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, NetworkUtils.isEmpty(title) ? "-" : title);
                        metaData.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, NetworkUtils.isEmpty(artist) ? "-" : artist);
                        metaData.putString(MediaMetadataCompat.METADATA_KEY_TITLE, NetworkUtils.isEmpty(title) ? "-" : title);
                        metaData.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, NetworkUtils.isEmpty(artist) ? "-" : artist);
                        
                        // The artwork may be null; with artworkEnabled false, no art key is
                        // written.
                        if (artworkEnabled) {
                            metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artwork);
                        }
                        
                        final MediaMetadataCompat songMetaData = metaData.build();
                        if (mediaSession.session != null) {
                            mediaSession.session.setMetadata(songMetaData);
                        }
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Polls once a second while the player is playing
    public static void scheduleProgressUpdate(OnDemandServiceBinder binder) {
        try {
            MediaPlayer player = binder.mediaPlayer;
            if (player != null && player.isPlaying()) {
                binder.mediaPlayer.getDuration();
                OnDemandStarter updater = new OnDemandStarter(binder);
                binder.handler.postDelayed(updater, 1000L);
            }
        } catch (IllegalStateException e) {
            AppLog.error("IllegalStateException: " + e.getMessage());
        }
    }

    /**
     * Receives ACTION_AUDIO_BECOMING_NOISY, and any exception from the refresh is dropped.
     */
    public final class NoisyReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Only fires while playing and not paused. The players' override of
                // refreshMediaSessionOnNoisy pauses playback.
                if (!paused && isPlaying()) {
                    try {
                        refreshMediaSessionOnNoisy();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Below API 26, registerMediaButton is called again, which builds a fresh MediaSessionHelper;
     * from API 26 the stored description is passed as the artist.
     */
    public void refreshMediaSessionState() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            registerMediaButton();
        } else {
            updateMediaSession(title, description, artwork);
        }
    }
    
    public void refreshMediaSessionOnNoisy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            registerMediaButton();
        } else {
            updateMediaSession(title, description, artwork);
        }
    }
    
    public void refreshMediaSessionOnResume() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            registerMediaButton();
        } else {
            updateMediaSession(title, description, artwork);
        }
    }
    
    /**
     * registerMediaButton and refreshMediaMetadata sit in the same try block, so if
     * registerReceiver throws, both are skipped.
     */
    public void registerNoisyReceiver() {
        try {
            context.registerReceiver(noisyReceiver, noisyFilter);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                registerMediaButton();
            }
            refreshMediaMetadata();
        } catch (Exception e) {
            // Exception will occur if the receiver is already registered
        }
    }

    /**
     * Example: with 3 items and currentIndex 2, the result is -1 and nothing happens, or 0 when
     * repeat is set. With 1 item and repeat set, the result is 0, which equals currentIndex, so it
     * becomes -1. An empty list gives -1.
     */
    public final void playNext() {
        int index = currentIndex;
        if (items != null) {
            if (currentIndex < items.size() - 1) {
                index = currentIndex + 1;
            } else if (repeat && currentIndex == items.size() - 1) {
                index = 0;
            } else {
                index = -1;
            }
            if (index == currentIndex) {
                index = -1;
            }
        } else {
            index = -1;
        }
        if (index > -1) {
            currentIndex = index;
            // Only currentIndex changes here; NEXT and then STOPPED are emitted, and since they
            // differ, notifyState delivers both.
            notifyState(StreamingApplication.PlayerState.NEXT, null);
            notifyState(StreamingApplication.PlayerState.STOPPED, null);
            registerNoisyReceiver();
        }
    }

    /**
     * Example: with 4 items, currentIndex 0 and repeat set, the new index is 3; without repeat,
     * nothing happens.
     */
    public void playPrevious() {
        int index = currentIndex;
        if (items != null) {
            if (currentIndex > 0) {
                index = currentIndex - 1;
            } else if (repeat && currentIndex == 0) {
                index = items.size() - 1;
            } else {
                index = -1;
            }
            if (index == currentIndex) {
                index = -1;
            }
        } else {
            index = -1;
        }
        if (index > -1) {
            currentIndex = index;
            notifyState(StreamingApplication.PlayerState.PREVIOUS, null);
            notifyState(StreamingApplication.PlayerState.STOPPED, null);
            registerNoisyReceiver();
        }
    }

    /**
     * Called by startStream when preRollEnabled is true; onPause is called in the other case, and
     * onReleased is called by releasePlayer.
     */
    public void onBeforeStream() {
    }

    public void onPause() {
    }

    public int getDuration() {
        return 0;
    }

    /**
     * Returns false here, so NoisyReceiver never acts and updateMediaSession reports STOPPED
     * unless paused is set.
     */
    public boolean isPlaying() {
        return false;
    }

    public int getPosition() {
        return 0;
    }

    public void onReleased() {
    }

    public void onPlay() {
    }

    @Override
    public void onUrlDecorated(String url) {

    }

    /**
     * Final with an empty body, so failed decorations are not handled through this binder.
     */
    @Override
    public final void onUrlDecorationFailed(String url) {

    }

    /**
     * The player is not moved; this only emits SEEK_BACKWARD or SEEK_FORWARD relative to
     * getPosition, and nothing when they are equal. With getPosition returning 0, any positive
     * target counts as forward.
     */
    public void seekTo(int position) {
        int currentPos = getPosition();
        if (position < currentPos) {
            notifyState(StreamingApplication.PlayerState.SEEK_BACKWARD, null);
        } else if (position > currentPos) {
            notifyState(StreamingApplication.PlayerState.SEEK_FORWARD, null);
        }
    }

    /**
     * Repeats of the last state are dropped except PROGRESS; for example, BUFFERING twice delivers
     * once. Listeners run synchronously on the caller's thread, in registration order.
     */
    public final void notifyState(StreamingApplication.PlayerState state, Bundle extras) {
        if (playerState == state && state != StreamingApplication.PlayerState.PROGRESS) return;
        playerState = state;
        AudioEvent ae = new AudioEvent(this, state, AudioEvent.AudioType.ON_DEMAND, extras);
        for (AudioEventListener aListener : audioListeners) {
            aListener.audioEventReceived(ae);
        }
    }

    /**
     * A null or empty userAgent falls back to the http.agent system property, which can itself be
     * null.
     */
    public String getUserAgent() {
        return (this.userAgent != null && this.userAgent.length() != 0) ?
                this.userAgent : System.getProperty("http.agent");
    }

    /**
     * Does nothing until startForegroundService has built a notification controller.
     */
    public final void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(12345678);
        }
    }

    /**
     * Needs attachService first, since notificationBuilder is created there; the notification is
     * never dismissable, and ongoing follows isPlaying.
     */
    public final void startForegroundService(Class intentClass, boolean isPlaying) {
        defaultArtwork = null;
        notificationBuilder.service = service;
        notificationBuilder.markers = notificationHelper;
        notificationBuilder.ongoing = isPlaying;
        notificationBuilder.dismissable = false;
        notificationManager = notificationBuilder.build(service, intentClass);
        notificationManager.persistent = true;
    }

    /**
     * The URL is copied to a local because releasePlayer sets streamUrl to null, and it is
     * restored further down.
     */
    public final void startStream() {
        String url = streamUrl;
        // releasePlayer already emits PRE_ROLL_STOPPED, so this second call is dropped by
        // notifyState's repeat check.
        if (preRollPlaying) {
            releasePlayer();
            notifyState(StreamingApplication.PlayerState.PRE_ROLL_STOPPED, null);
        }
        preRollPlaying = true;
        // The single UrlResolverCallback is told directly, and the audio listeners through
        // notifyState.
        if (listener != null) {
            listener.onStateChanged(StreamingApplication.PlayerState.BUFFERING);
        }
        notifyState(StreamingApplication.PlayerState.BUFFERING, null);
        if (preRollEnabled) {
            onBeforeStream();
        } else {
            onPause();
        }
        streamUrl = url;
        // All listeners are attached before the player is published in mediaPlayer, so callbacks
        // from prepareAsync find it in place.
        MediaPlayer mp = new MediaPlayer();
        mp.setOnErrorListener(new OnDemandErrorListener(this));
        mp.setOnInfoListener(new OnDemandInfoListener(this));
        mp.setOnBufferingUpdateListener(new LiveBufferingListener());
        mp.setOnPreparedListener(new OnDemandPreparedListener(this));
        mp.setOnCompletionListener(new OnDemandCompletionListener(this));
        mediaPlayer = mp;
        try {
            mediaPlayer.setDataSource(streamUrl);
            // Preparing is asynchronous; playback goes on in OnDemandPreparedListener. Errors from
            // setDataSource or prepareAsync are passed to the error listener.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A null streamUrl also ends here, since setDataSource throws; a new
            // OnDemandErrorListener gets MEDIA_ERROR_UNKNOWN with extra 0.
            new OnDemandErrorListener(this).onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Uses the application context for system services, so they are not tied to the service's own
     * context.
     */
    public final void attachService(Service service) {
        this.service = service;
        context = service.getApplicationContext();
        AppLog.error("initPhoneStateListener ()");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mgr.listen(new CallStateListener(this), PhoneStateListener.LISTEN_CALL_STATE);
        wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "PlayerWifiLock");
        // Not reference counted, so one release undoes any number of acquires.
        wifiLock.setReferenceCounted(false);
        notificationBuilder = new NotificationController.Builder();
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PlayerWakeLock");
        // The shared OnDemandDatabase is created on first use, and a writable database is opened
        // only if none is held yet.
        if (OnDemandDatabase.instance == null) {
            OnDemandDatabase.instance = new OnDemandDatabase(context);
        }
        database = OnDemandDatabase.instance;
        if (database.database == null) {
            database.database = database.getWritableDatabase();
        }
        mediaManager = ImageCache.getInstance();
    }

    /**
     * STOPPED is sent only when a stream was active and a listener is set, while PRE_ROLL_STOPPED
     * is always attempted.
     */
    public final void releasePlayer() {
        if (preRollPlaying) {
            if (listener != null) {
                listener.onStateChanged(StreamingApplication.PlayerState.STOPPED);
                notifyState(StreamingApplication.PlayerState.STOPPED, null);
            }
        }
        notifyState(StreamingApplication.PlayerState.PRE_ROLL_STOPPED, null);
        onReleased();
        preRollPlaying = false;
        streamUrl = null;
        if (mediaPlayer != null) {
            // Reset and release run on ReleasePlayerThread, so the caller does not wait for them;
            // mediaPlayer keeps pointing at this player until the next startStream replaces it.
            new ReleasePlayerThread(mediaPlayer).start();
        }
    }

    public final void showCurrentItem() {
        // The artwork passed is the stored field, not one taken from the item.
        if ((items != null) && (currentIndex < items.size())) {
            OnDemandItem item = items.get(currentIndex);
            // The notification and the session update below both show the item's own title and
            // description.
            showNotification(item.title, item.description, artwork);
            updateMediaSession(item.title, item.description, artwork);
        }
    }

    /**
     * Needs service, audioManager and mediaButtonReceiver set; each call replaces mediaSession
     * with a new helper. FLAG_IMMUTABLE is required for PendingIntents from API 31.
     */
    public final void registerMediaButton() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(mediaButtonReceiver);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(service, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        mediaSession = new MediaSessionHelper(pendingIntent);
        MediaButtonHelper.registerReceiver(audioManager, mediaButtonReceiver);
        RemoteControlHelper.registerClient(audioManager, mediaSession);
        // previous | play/pause | next transport flags
        mediaSession.setTransportControlFlags(137);
    }

    /**
     * Stores the artwork in the field first, so later refreshes reuse it; description fills both
     * album and artist.
     */
    public final void showNotification(String title, String description, Bitmap artwork) {
        if (mediaSessionEnabled) {
            if (mediaSession != null) {
                try {
                    this.artwork = artwork;
                    MediaSessionHelper.MetadataEditor editor = mediaSession.editMetadata();
                    editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, NetworkUtils.isEmpty(description) ? "-" : description);
                    editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, NetworkUtils.isEmpty(description) ? "-" : description);
                    editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, NetworkUtils.isEmpty(title) ? "-" : title);
                    if (MediaSessionHelper.supportsPutLong) {
                        try {
                            // A reflection failure is wrapped in a RuntimeException, which the
                            // outer catch logs, so apply is skipped.
                            editor.putLongMethod.invoke(editor.actualEditor, MediaMetadataRetriever.METADATA_KEY_DURATION, 123456L);
                        } catch (Exception e) {
                            throw new RuntimeException(e.getMessage(), e);
                        }
                    }
                    if (artworkEnabled) {
                        editor.putBitmap(this.artwork);
                    }
                    editor.apply();
                } catch (Exception e) {
                    AppLog.error(e.getMessage());
                }
            }
            // Runs even when mediaSession is null.
            updateMediaSession(title, description, this.artwork);
        }
    }

    public final void refreshMediaMetadata() {
        // Passes the stored description into the artist slot, as the other refresh methods do.
        updateMediaSession(title, description, artwork);
    }

    // represents the reason for duck
    public enum PauseReason {
        UserRequest,  // paused by user request
        FocusLoss,    // paused by system audio focus loss
    }

    // represents the audio focus mode we're in
    public enum AudioFocus {
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can duck
        Focused           // we have full audio focus
    }
}

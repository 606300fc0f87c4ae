/*
 * Exposes the app's live stream and on-demand player to media browser clients such as Android
 * Auto, using MediaBrowserServiceCompat and a media session shared through MediaSessionController.
 * A client connection first reaches onGetRoot, which records the client and starts the framework
 * cold or warm. Directory requests go to the subclass through fetchChildren; if the framework is
 * not ready, they are detached and replayed later by executePendingOperations. Transport commands
 * arrive through MediaSessionCallback, which onBind installs, and are routed to the play, pause
 * and stop handlers or to playItem. Player callbacks are mapped into the shared playbackState,
 * which updatePlaybackState publishes together with the available actions, the queue position and
 * the metadata.
 */
package com.renvolia.framework.androidauto;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import callbacks.ServiceCallback;
import app.player.media.UrlResolverCallback;


import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.OnDemandServiceBinder;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.StreamingServiceBinder;


import media.MediaItemFactory;

import android.util.Pair;

import speech.SpeakTask;
import speech.SpeechManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import util.MediaSessionController;

/**
 * Subclasses supply the browse tree, item playback and display details through the abstract
 * methods. This base class owns audio focus, the session playback state, queue navigation and the
 * bind and unbind lifecycle, and receives player, URL and framework-initialisation callbacks
 * through its interfaces.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class AimAndroidAutoService<LIVE, OD> extends MediaBrowserServiceCompat implements Observer, ServiceCallback, UrlResolverCallback, MainApplication.InitListener {

    /**
     * Assigned from MainApplication.instance in onCreate and again in onGetRoot; most methods
     * dereference it without a null check, so they run only once the application instance exists.
     */
    public MainApplication app;
    /**
     * Recorded in onGetRoot and compared in onUnbind, together with clientUid, to decide whether
     * unbinding should stop playback.
     */
    public String clientPackageName;
    public int clientUid;
    /**
     * Set to a fresh empty Bundle in onGetRoot; onUnbind only tests it for null, as a marker that
     * a client requested a root.
     */
    public Bundle rootHints;
    /**
     * Passed with appKey to setConfigLocation2 during a cold start; neither is assigned in this
     * class, so a subclass must set both before initialiseFramework runs.
     */
    public int appId;

    /**
     * COLD means the framework still has to be initialised; WARM means it is already started or
     * starting.
     */
    public enum StartType {
        WARM, COLD
    }

    /**
     * Holds a PlaybackStateCompat STATE_* code and is the only state that updatePlaybackState
     * publishes; it starts at 0, which is STATE_NONE.
     */
    public int playbackState;

    /**
     * Registered through requestAudioFocus in playRequestFromQueue and abandoned in onUnbind, so
     * it reacts only while this service holds focus.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        // Milliseconds of the last focus gain; set back to 0 after a loss or duck is handled,
        // which disarms loss handling until the next gain.
        public long lastFocusChangeTime = 0;

        @Override
        public void onAudioFocusChange(final int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:

                    // On regaining focus the state becomes playing only if a player actually
                    // reports that it is playing.
                    if (app.isStreamingPlaying() || app.isOnDemandPlaying()) {
                        playbackState = PlaybackStateCompat.STATE_PLAYING;
                    }
                    // A duck only muted the stream or paused on demand, so a toggle undoes it; a
                    // full loss stopped the player, so on demand is replayed and live is restarted
                    // with sendStreamStart.
                    if (resumeAfterDuck) {
                        app.togglePlayPause();

                    } else if (resumeAfterFocusLoss) {
                        if (app.currentItem != null) {
                            app.replay();
                        } else {
                            app.sendStreamStart();
                        }
                    }
                    // Both flags are cleared so that a second gain does not resume again.
                    resumeAfterFocusLoss = false;
                    resumeAfterDuck = false;
                    lastFocusChangeTime = System.currentTimeMillis();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // A loss is acted on only after a gain has been seen and more than 1000 ms
                    // have passed since it. Example: gain at t=5000 and loss at 5600 is ignored
                    // (600 ms), while loss at 6200 stops the player; a loss with
                    // lastFocusChangeTime at 0 is always ignored.
                    if ((System.currentTimeMillis() - lastFocusChangeTime) > 1000 && lastFocusChangeTime > 0) {
                        // While buffering, a loss leaves the player running and sets no resume
                        // flag.
                        if (playbackState != PlaybackStateCompat.STATE_BUFFERING) {
                            app.stopPlayer();
                            // After the stop, if the on-demand checks still report a playing item
                            // that is not idle, replay is called on it.
                            if (app.isOnDemandPlaying() && !app.isOnDemandPlaying2()) {
                                if (!app.isIdle() && app.currentItem != null) {
                                    app.replay();
                                }
                            }
                            playbackState = PlaybackStateCompat.STATE_STOPPED;
                            // The next AUDIOFOCUS_GAIN restarts playback; zeroing the time ignores
                            // further losses until then.
                            resumeAfterFocusLoss = true;
                            lastFocusChangeTime = 0;
                        }
                    }
                    break;
                // A live stream is muted, while on demand is paused. The resume flag is set only
                // if one of them was playing, but the state becomes stopped in every case.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (app.isStreamingPlaying()) {
                        if (app.streamingBinder != null) {
                            app.streamingBinder.sendMute();
                        }
                        resumeAfterDuck = true;
                    } else if (app.isOnDemandPlaying()) {
                        if (app.onDemandBinder != null) {
                            app.onDemandBinder.onPause();
                        }
                        resumeAfterDuck = true;
                    }
                    playbackState = PlaybackStateCompat.STATE_STOPPED;
                    lastFocusChangeTime = 0;
                    break;
            }
            // Runs for every focus change, including codes that no case handles, so the session
            // always reflects playbackState.
            updatePlaybackState();
        }
    };

    /**
     * Created in onCreate when a WifiManager is available; relaxResources releases it only while
     * it is held and dereferences it without a null check.
     */
    public WifiManager.WifiLock wifiLock;
    public String appKey;
    /**
     * Together with pendingResult, this remembers the latest directory request so that a detached
     * result can be sent once the framework is ready.
     */
    public String parentId;
    public AudioManager audioManager;

    /**
     * queue.queue is the list that queueIndex points into; readers check the index with
     * MediaQueueHelper.isValidIndex before using it, and the skip handlers move through it.
     */
    public MediaQueueHelper.QueueData queue = new MediaQueueHelper.QueueData();

    public int queueIndex;

    /**
     * Set when a full focus loss stops playback; the next gain restarts playback and clears it.
     */
    public boolean resumeAfterFocusLoss;
    /**
     * Set when ducking mutes or pauses playback; the next gain toggles play/pause and clears it.
     */
    public boolean resumeAfterDuck;
    /**
     * Media id to metadata lookup used by getMetaData; it is not assigned here, and while it is
     * null every lookup returns null.
     */
    public HashMap<String, MediaMetadataCompat> metadataCache;
    public MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> pendingResult;

    /**
     * Set in onGetRoot and cleared in onDestroy; playback is stopped and resources released on
     * destroy only if it is set.
     */
    public boolean rootRequested;

    /**
     * True until the first onAppStart, which passes it as isFirstTime so that only the first warm
     * start resets playback.
     */
    public boolean firstStart = true;


    /**
     * Loads the directory contents
     */
    public final void loadDirectory(final String parentId, final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        AppLog.debug("Android Auto : loadDirectory(" + parentId + ")");
        boolean localPending = false;
        // fetchChildren returns whether the data is still pending, plus the items; a null pair
        // sends an empty list so the browser is not left waiting.
        final Pair<Boolean, List<MediaBrowserCompat.MediaItem>> dataArray = fetchChildren(parentId);
        if (dataArray != null) {
            localPending = dataArray.first;
            // The result is kept and detached so executePendingOperations can send it later.
            // detach throws IllegalStateException if the result was already sent or detached; that
            // is caught and printed.
            if (localPending) {
                this.parentId = parentId;
                this.pendingResult = result;
                try {
                    result.detach();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                // sendResult throws IllegalStateException if the result was already answered;
                // resetPlayerListener runs only after a successful send.
                try {
                    AppLog.debug(("SEND_RESULT"));
                    result.sendResult(dataArray.second);
                    resetPlayerListener(parentId);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                ArrayList<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<MediaBrowserCompat.MediaItem>();
                AppLog.debug(("SEND_RESULT"));
                result.sendResult(mediaItems);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Contract used by loadDirectory: return null for no children, a pair with first true to defer
     * the answer, or first false with second as the list to send.
     */
    public abstract Pair<Boolean, List<MediaBrowserCompat.MediaItem>> fetchChildren(String parentId);


    public final void onAppStart(final StartType start, final Boolean isFirstTime) {
        AppLog.debug("Android Auto : onAppStart(" + start + "," + isFirstTime + ")");
        // Cleared before the switch, so any later call treats the start as not the first.
        firstStart = false;
        switch (start) {
            case COLD:
                // COLD initialises the framework unless it is already started or initialising, in
                // which case onFrameworkReady runs at once. WARM acts only on the first start: it
                // stops both players and runs appInitialised.
                if (!app.isStarted && !app.initInProgress) {
                    initialiseFramework();
                } else {
                    onFrameworkReady();
                }
                break;
            case WARM:
                if (isFirstTime) {
                    app.stopPlayer();
                    app.stopPlayback();
                    playbackState = PlaybackStateCompat.STATE_STOPPED;
                    appInitialised();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Checked by onGetRoot to choose a cold or warm start and by onLoadChildren to decide whether
     * to answer now or detach.
     */
    public abstract boolean isFrameworkReady();

    /**
     * Invoked when initialisation reports STATUS_INITIALISED, or directly from a cold start when
     * the app is already started or initialising.
     */
    public abstract void onFrameworkReady();

    /**
     * Called by loadDirectory after a directory result has been sent; subclasses can override it.
     */
    public void resetPlayerListener(final String parentId) {
        if (app != null && app.analytics != null) {
        }
    }

    /**
     * Called when a play from mediaId request has been issued
     */
    public abstract void playMediaId(final Bundle extras, final String mediaId);

    /**
     * Plays the current item in the queue
     */
    public final void playRequestFromQueue() {
        AppLog.debug("Android Auto : playRequestFromQueue");
        // A live stream that is already playing, with no on-demand item, is left running and
        // nothing else happens.
        if (app.currentItem == null && app.isStreamingPlaying()) {
            return;
        }
        // Both players are stopped before requesting focus so that only the selected source
        // starts.
        app.stopPlayer();
        app.stopPlayback();
        audioManager.requestAudioFocus(audioFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        // An on-demand item resumes at getStartPosition when idle and is replayed otherwise; with
        // no item, the live stream is started if it is not playing.
        if (app.currentItem != null) {
            if (app.isIdle()) {
                app.resumeAt(getStartPosition(app.currentItem));
            } else {
                app.replay();
            }
        } else {
            if (!app.isStreamingPlaying()) {
                app.sendStreamStart();
            }
        }
        // Stays buffering until onStateChanged reports the player's real state.
        playbackState = PlaybackStateCompat.STATE_BUFFERING;

        // Routes player callbacks from both binders to this service; relaxResources detaches them
        // again.
        if (app.onDemandBinder != null) {
            app.onDemandBinder.listener = this;
        }

        if (app.streamingBinder != null) {
            app.streamingBinder.setCallback(this);
        }
        publishMetadata(getCurrentMetadata());
        updatePlaybackState();
    }

    /**
     * Called to play a new item
     */
    public abstract void playItem(final String itemId);

    /**
     * Start offset passed to resumeAt for an idle on-demand item; 0 means the item starts at the
     * beginning, and subclasses may override this.
     */
    public int getStartPosition(final OnDemandItem item) {
        return 0;
    }


    /**
     * Pre load queue
     */
    public void preLoadQueue(final String title, final ArrayList<MediaSessionCompat.QueueItem> queue) {
        // Replaces the queue list and title but does not touch queueIndex. appInitialised passes
        // nulls, and with a null list updatePlaybackState offers no skip actions.
        AppLog.debug("Android Auto : preLoadQueue " + title);
        this.queue.queue = queue;
        this.queue.title = title;
    }


    /*
     * Release the WiFi lock
     */
    public final void relaxResources() {
        // Undoes what playback set up: it releases the Wi-Fi lock if held, detaches the on-demand
        // listener and hands the streaming callback back to the application.
        AppLog.debug("Android Auto : relax resources");

        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (app.onDemandBinder != null) {
            app.onDemandBinder.listener = null;
        }

        if (app.streamingBinder != null) {
            app.streamingBinder.setCallback(app);
        }
    }


    /**
     * Speaks the given text
     */
    public final void speak(final String text) {
        // Null text returns early, before anything is muted or paused.
        AppLog.debug("Android Auto : speak " + text);
        if (text == null) {
            return;
        }
        final MainApplication app = this.app;
        // Mutes the live stream or pauses on demand so that the speech is heard on its own.
        if (app.isStreamingPlaying()) {
            if (app.streamingBinder != null) {
                app.streamingBinder.sendMute();
            }
        } else if (app.isOnDemandPlaying()) {
            if (app.onDemandBinder != null) {
                app.onDemandBinder.onPause();
            }
        }
        SpeechManager.getInstance();
        final SpeechManager.Callback callback = new SpeechManager.Callback() {
        };
        AppLog.debug("Android Auto : getLocale");
        final Locale locale = Locale.getDefault();
        // The SpeakTask is posted to the main looper, so speech starts on the main thread
        // whichever thread called speak.
        new Handler(Looper.getMainLooper()).post(new SpeakTask(text, callback, locale));
    }

    /**
     * Speaks a "no results" message for the given query
     */
    public void speakNoResults(final String query) {
        // Used for every search request. Example: the query "jazz" speaks "No results found for
        // jazz".
        final String text = "No results found for " + query;
        speak(text);
    }


    /**
     * Updates the playback state
     */
    public final void updatePlaybackState() {
        // Builds the session's PlaybackStateCompat from playbackState, the position, the active
        // queue item and the allowed actions, then publishes it on the shared session.
        AppLog.debug("Android Auto : updatePlaybackState, setting session playback state to " + playbackState);
        // A live stream with no current item reports PLAYBACK_POSITION_UNKNOWN; on demand uses
        // getBufferPosition.
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        if (app.currentItem != null) {
            position = app.getBufferPosition();
        }
        final int state = playbackState;
        final long updateTime = SystemClock.elapsedRealtime();

        // Stays UNKNOWN_ID unless queueIndex is a valid index into the queue.
        long activeQueueItemId = MediaSessionCompat.QueueItem.UNKNOWN_ID;
        final ArrayList<MediaSessionCompat.QueueItem> playingQueue = queue.queue;
        if (MediaQueueHelper.isValidIndex(playingQueue, queueIndex)) {
            activeQueueItemId = playingQueue.get(queueIndex).getQueueId();
        }

        AppLog.debug("Android Auto : getAvailableActions");
        // PLAY is replaced rather than combined when something is playing or buffering. Example: a
        // live stream that is playing gets STOP|FAST_FORWARD|REWIND, an on-demand item that is
        // playing gets PAUSE, and a paused one gets PLAY; both also get the media id and search
        // play actions below.
        long actions = PlaybackStateCompat.ACTION_PLAY;
        if (app.currentItem == null) {
            // Live streams are stopped rather than paused
            if (playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_BUFFERING) {
                actions = PlaybackStateCompat.ACTION_STOP;
            }

            actions = actions | PlaybackStateCompat.ACTION_FAST_FORWARD | PlaybackStateCompat.ACTION_REWIND;
        } else {

            if (playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_BUFFERING) {
                actions = PlaybackStateCompat.ACTION_PAUSE;
            }
        }

        actions = actions | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;


        // Skip actions depend on the position in the queue. Example with 3 items: index 0 allows
        // next only, index 1 allows both, and index 2 allows previous only.
        if (queue.queue != null && !queue.queue.isEmpty()) {
            if (queueIndex > 0) {
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
            }

            if (queueIndex < queue.queue.size() - 1) {
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
            }
        }

        // The subclass hook runs before the state object is built.
        refreshPlaybackInfo();
        // Speed 1.0 with an elapsedRealtime update time lets clients extrapolate the position from
        // this snapshot.
        final PlaybackStateCompat playback = new PlaybackStateCompat.Builder()
                .setState(state,
                        position,
                        1.0f,
                        updateTime)
                .setBufferedPosition(6000)
                .setActions(actions)
                .setActiveQueueItemId(activeQueueItemId)
                .build();
        // Published on the session owned by MediaSessionController, the same session whose token
        // onBind hands to clients.
        MediaSessionController.getInstance(MainApplication.instance).setPlaybackState(playback);
    }

    /**
     * Called before a new playback state is published to the media session
     */
    public abstract void refreshPlaybackInfo();

    /**
     * setBufferPercent, setPlaylistId and setProgressPercent only log, so these reports do not
     * change the published state.
     */
    @Override
    public final void setBufferPercent(final int bufferPercent) {
        AppLog.debug("Android Auto : setBufferPercent " + bufferPercent);
    }

    @Override
    public final void setPlaylistId(final int playlistId) {
        AppLog.debug("Android Auto : setPlaylistId " + playlistId);
    }

    @Override
    public final void setProgressPercent(final int progressPercent) {
        AppLog.debug("Android Auto : setProgressPercent " + progressPercent);
    }

    /**
     * PLAYING, PAUSED, STOPPED and BUFFERING map directly. ERROR and any other state become
     * stopped for a live stream (no current item) or paused for an on-demand item, and the
     * metadata and state are then republished.
     */
    @Override
    public final void onStateChanged(final StreamingApplication.PlayerState playingState) {
        AppLog.debug("Android Auto : setState " + playingState);
        switch (playingState) {
            default:
                if (app.currentItem == null) {
                    playbackState = PlaybackStateCompat.STATE_STOPPED;
                } else {
                    playbackState = PlaybackStateCompat.STATE_PAUSED;

                }
                break;
            case PLAYING:

                playbackState = PlaybackStateCompat.STATE_PLAYING;
                break;
            case PAUSED:
                playbackState = PlaybackStateCompat.STATE_PAUSED;
                break;
            case ERROR:
                if (app.currentItem == null) {
                    playbackState = PlaybackStateCompat.STATE_STOPPED;
                } else {
                    playbackState = PlaybackStateCompat.STATE_PAUSED;

                }
                break;
            case STOPPED:
                playbackState = PlaybackStateCompat.STATE_STOPPED;

                break;
            case BUFFERING:
                playbackState = PlaybackStateCompat.STATE_BUFFERING;
                break;
        }
        publishMetadata(getCurrentMetadata());
        updatePlaybackState();
    }

    /**
     * Errors are only logged; the session state is not changed here.
     */
    @Override
    public final void showError(final String error) {
        AppLog.debug("Android Auto : setError " + error);

    }


    @Override
    public final void onUrlResolved(final String metaDataString) {
        AppLog.debug("Android Auto : setMetaData " + metaDataString);
    }

    public abstract String getLiveIconUri();

    public abstract Pair<String, String> getLiveDetails();


    /**
     * Hands the shared session's token to the browser and takes over the session callback for as
     * long as the service is bound.
     */
    @Override
    public IBinder onBind(final Intent arg0) {
        AppLog.debug("Android Auto : onBind");

        // Media button and session handling are switched off in the other players while bound;
        // onUnbind switches them back on.
        StreamingServiceBinder.sRegisterMediaButton = false;
        OnDemandServiceBinder.mediaSessionEnabled = false;
        AimChromecastService.mediaSessionEnabled = false;
        final MediaSessionCompat mediaSession = MediaSessionController.getInstance(MainApplication.instance).session;
        final MediaSessionCompat.Token token;
        // Binding fails with IllegalArgumentException when the controller has no session or token.
        if (mediaSession == null) {
            token = null;
        } else {
            token = mediaSession.getSessionToken();
        }
        if (token == null) {
            throw new IllegalArgumentException("Session token may not be null");
        }
        // setSessionToken may be called only once per MediaBrowserServiceCompat, so a second bind
        // on the same instance throws IllegalStateException.
        if (getSessionToken() != null) {
            throw new IllegalStateException("The session token has already been set");
        }
        setSessionToken(token);

        final MediaSessionController controller = MediaSessionController.getInstance(MainApplication.instance);
        // Transport controls on the shared session now reach MediaSessionCallback instead of the
        // controller's default callback.
        final MediaSessionCallback callback = new MediaSessionCallback();
        final MediaSessionCompat controllerSession = controller.session;
        if (controllerSession != null) {
            controllerSession.setCallback(callback, null);
        }

        return super.onBind(arg0);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.debug("Android Auto : onCreate");

        app = MainApplication.instance;

        // Without an application instance the method returns early, leaving wifiLock and
        // audioManager null.
        if (app == null) {
            return;
        }

        final WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            // A full-mode lock so that Wi-Fi stays on while streaming.
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "MusicDemo_lock");
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        final Bundle extras = new Bundle();
        extras.putBoolean(
                "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true);
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", true);

        // Publishes the initial state while playbackState is still STATE_NONE.
        updatePlaybackState();

        // The listener and locale are stored on the manager before TextToSpeech is built, because
        // the manager is passed in as the init listener and its callback may run once construction
        // completes.
        final SpeechManager manager = SpeechManager.getInstance();
        final AndroidAutoTtsInitListener initListener = new AndroidAutoTtsInitListener();
        AppLog.debug("Android Auto : getLocale");
        final Locale locale = Locale.getDefault();
        manager.initListener = initListener;
        manager.locale = locale;
        manager.textToSpeech = new TextToSpeech(app, manager);

    }

    @Override
    public final void onDestroy() {
        AppLog.debug("Android Auto : onDestroy");

        super.onDestroy();
        // Cleanup runs only if a client requested a root during this service's life.
        if (rootRequested) {
            if (app.isStreamingPlaying()) {
                app.stopPlayer();
            }
            if (app.isOnDemandPlaying()) {
                app.stopPlayback();
            }
            relaxResources();
        }
        rootRequested = false;
    }


    /**
     * Clearing isStarted lets the next onGetRoot choose a cold start when the framework is also
     * not ready and not initialising.
     */
    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        AppLog.debug("Android Auto : onTaskRemoved");
        if (app != null) {
            app.isStarted = false;
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        AppLog.debug("Android Auto : unBind");
        // Only a connection that went through onGetRoot can stop playback, and only when the
        // client is the system, this app, or the Android Auto projection package.
        if (rootHints != null) {
            final String packageName = clientPackageName;
            final int uid = clientUid;
            // Stop playback when the client was the system, this app or Android Auto
            if (android.os.Process.SYSTEM_UID == uid || android.os.Process.myUid() == uid
                    || getApplicationContext().getPackageName().equals(packageName)
                    || packageName.equals("com.google.android.projection.gearhead")) {
                handleStopRequest();
            }
        }
        // Restores the flags cleared in onBind.
        StreamingServiceBinder.sRegisterMediaButton = true;
        OnDemandServiceBinder.mediaSessionEnabled = true;
        AimChromecastService.mediaSessionEnabled = true;
        // Both locals are the same singleton, so the controller itself becomes the session
        // callback again in place of MediaSessionCallback.
        final MediaSessionController controller = MediaSessionController.getInstance(MainApplication.instance);
        final MediaSessionController defaultCallback = MediaSessionController.getInstance(MainApplication.instance);
        final MediaSessionCompat mediaSession = controller.session;
        if (mediaSession != null) {
            mediaSession.setCallback(defaultCallback, null);
        }
        final AudioManager audioManager = this.audioManager;
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        // Undoes the flag set in appInitialised.
        MainApplication.instance.isAndroidAuto = false;
        return super.onUnbind(intent);
    }

    /**
     * Accepts every client and returns the fixed root id "__ROOT__" with no extras.
     */
    @Override
    public final MediaBrowserServiceCompat.BrowserRoot onGetRoot(final String clientPackageName, final int clientUid, final Bundle hints) {
        AppLog.debug("Android Auto : onGetRoot(clientPackageName: " + clientPackageName +
                " ,clientUid: " + clientUid + ", Bundle rootHints)");


        this.clientPackageName = clientPackageName;
        this.clientUid = clientUid;
        rootHints = new Bundle();

        app = MainApplication.instance;


        // A cold start happens only when the framework is not ready, not started and not
        // initialising; otherwise the start is warm. Example: a first connection after process
        // start is cold, and a reconnection with the framework ready is warm.
        if (!isFrameworkReady() && !app.isStarted && !app.initInProgress) {
            onAppStart(StartType.COLD, firstStart);
            firstStart = false;
        } else {
            onAppStart(StartType.WARM, firstStart);
        }

        "com.google.android.projection.gearhead".equals(clientPackageName);

        // Marks that a root was served, so onDestroy will stop playback and release resources.
        rootRequested = true;
        return new MediaBrowserServiceCompat.BrowserRoot("__ROOT__", null);
    }


    @Override
    public final void onLoadChildren(final String parentId, final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        AppLog.debug("Android Auto : onLoadChildren(" + parentId + ")");
        // Stored before the readiness check so that executePendingOperations can serve a request
        // that was detached here.
        this.parentId = parentId;
        this.pendingResult = result;
        if (isFrameworkReady()) {
            loadDirectory(this.parentId, this.pendingResult);
        } else {
            result.detach();
        }
    }

    public abstract String getOnDemandIconUri();

    public abstract Pair<String, String> getOnDemandDetails();


    public final MediaMetadataCompat getCurrentMetadata() {
        AppLog.debug("Android Auto : getCurrentMetadata");

        final ArrayList<MediaSessionCompat.QueueItem> currentQueue = queue.queue;
        // With no valid queue position it logs, republishes state and returns null;
        // publishMetadata ignores null.
        if (!MediaQueueHelper.isValidIndex(currentQueue, queueIndex)) {
            AppLog.error("Can't retrieve current metadata.");
            updatePlaybackState();
            return null;
        }
        final String currentEntry = currentQueue.get(queueIndex).getDescription().getMediaId();

        if (currentEntry == null) {
            return null;
        }

        final MediaMetadataCompat metadata = getMetaData(currentEntry);
        if (metadata == null) {
            return null;
        }

        // trackTitle holds the media id stored in the cached metadata; it must equal the queue
        // entry's id or an IllegalStateException is thrown.
        final String trackTitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        if (!currentEntry.equals(trackTitle)) {
            throw new IllegalStateException("track ID (" + trackTitle + ") should match mediaId (" +
                    currentEntry + ")");
        }
        String title = null;
        String subtitle = null;
        Pair<String, String> details;
        String albumArt = null;
        long duration = -1;

        // Live items take their title, subtitle and icon from the live hooks and keep duration -1;
        // on-demand items use the on-demand hooks and app.getDuration.
        if (app.currentItem == null) {
            details = getLiveDetails();

            if (details != null) {
                title = details.first;
                subtitle = details.second;
            } else {
                title = null;
            }
            albumArt = getLiveIconUri();
        } else {
            details = getOnDemandDetails();
            if (details != null) {
                title = details.first;
                subtitle = details.second;
            } else {
                title = null;
            }

            AppLog.debug("Android Auto : getODDuration");
            if (this.app.currentItem != null) {
                duration = this.app.getDuration();
            }
            albumArt = this.getOnDemandIconUri();

        }

        // The cached metadata supplies the album art and title when the subclass hooks return
        // null; the subtitle has no such fallback.
        if (albumArt == null) {
            albumArt = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
        }
        if (title == null) {
            title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        }
        // The media id, subtitle, album art, title and duration are passed to
        // MediaItemFactory.create in this order.
        return MediaItemFactory.create(trackTitle, subtitle, albumArt, title, duration);
    }

    /**
     * Observer notifications are only logged.
     */
    @Override
    public void update(final Observable observable, final Object o) {
        AppLog.debug("Android Auto : update");
    }


    /**
     * Installed on the shared session by onBind and replaced by the controller in onUnbind.
     */
    public final class MediaSessionCallback extends MediaSessionCompat.Callback {

        /**
         * Play acts only with a non-empty queue, while the live stream is not playing and on
         * demand is either not playing or isOnDemandPlaying2 holds.
         */
        @Override
        public final void onPlay() {
            AppLog.debug("Android Auto : play");
            final ArrayList<MediaSessionCompat.QueueItem> queue = AimAndroidAutoService.this.queue.queue;
            if (queue != null && !queue.isEmpty() && !app.isStreamingPlaying() &&
                    (!app.isOnDemandPlaying() || app.isOnDemandPlaying2())) {
                handlePlayPauseRequest();
            }
        }

        @Override
        public final void onSkipToQueueItem(final long queueId) {
            AppLog.debug("Android Auto : skipToItemInQueue " + queueId);
            // A paused state is turned into stopped before another item starts.
            if (playbackState == PlaybackStateCompat.STATE_PAUSED) {
                playbackState = PlaybackStateCompat.STATE_STOPPED;
            }
            final ArrayList<MediaSessionCompat.QueueItem> queue = AimAndroidAutoService.this.queue.queue;
            if (queue != null && !queue.isEmpty()) {
                // Linear search for the queue id, falling back to index 0. Example: with ids [10,
                // 11, 12], id 12 gives index 2 and id 99 gives 0.
                int index = -1;
                int position = 0;
                for (final MediaSessionCompat.QueueItem item : queue) {
                    if (queueId == item.getQueueId()) {
                        index = position;
                        break;
                    }
                    position++;
                }
                queueIndex = index;
                if (queueIndex < 0) {
                    queueIndex = 0;
                }
                final String mediaId = queue.get(queueIndex).getDescription().getMediaId();
                if (mediaId != null) {
                    // Only media ids of exactly two '|'-separated parts are played, and the first
                    // part goes to playItem. Example: "42|abc" plays "42", while "42" plays
                    // nothing.
                    final String[] split = mediaId.split("\\|");
                    if (split.length == 2) {
                        final String radioPlaylistId = split[0];
                        final String androidId = split[1];
                        playItem(radioPlaylistId);
                    }
                }
            }
        }

        /**
         * Resets a paused state as skipping does, then lets the subclass resolve and play the
         * media id.
         */
        @Override
        public final void onPlayFromMediaId(final String mediaId, final Bundle extras) {
            AppLog.debug("Android Auto : playFromMediaId mediaId: " + mediaId + "  extras= " + extras);
            if (playbackState == PlaybackStateCompat.STATE_PAUSED) {
                playbackState = PlaybackStateCompat.STATE_STOPPED;

            }

            playMediaId(extras, mediaId);
        }

        /**
         * Every search is answered with the spoken no-results message and no search is run.
         */
        @Override
        public final void onPlayFromSearch(final String query, final Bundle extras) {
            speakNoResults(query);

        }


        @Override
        public final void onCustomAction(final String action, final Bundle extras) {
            AppLog.debug("Android Auto : customAction " + action);
        }

        /**
         * Stop requests from the car go straight to handleStopRequest.
         */
        @Override
        public final void onStop() {
            handleStopRequest();
        }

        /**
         * Pause acts only while something is playing; handlePlayPauseRequest then pauses on demand
         * or stops live.
         */
        @Override
        public final void onPause() {
            AppLog.debug("Android Auto : pause");
            if (app.isStreamingPlaying() || app.isOnDemandPlaying()) {
                handlePlayPauseRequest();
            }
        }

        /**
         * Moves forward and wraps to the start. Example: with 3 items, index 2 becomes 3 and then
         * 0.
         */
        @Override
        public final void onSkipToNext() {
            AppLog.debug("Android Auto : skipToNext");
            queueIndex++;
            ArrayList<MediaSessionCompat.QueueItem> queue = AimAndroidAutoService.this.queue.queue;
            if (queue != null && queueIndex >= queue.size()) {
                queueIndex = 0;
            }
            // If the index is not valid after moving, playback is stopped instead of playing.
            if (!MediaQueueHelper.isValidIndex(queue, queueIndex)) {
                AppLog.error("skipToNext: cannot skip to next. next Index=" + queueIndex + " queue length=" +
                        (queue == null ? "null" : queue.size()));
                handleStopRequest();
                return;
            }
            playbackState = PlaybackStateCompat.STATE_STOPPED;
            if (!queue.isEmpty()) {
                final String mediaId = queue.get(queueIndex).getDescription().getMediaId();
                if (mediaId != null) {
                    final String[] split = mediaId.split("\\|");
                    if (split.length == 2) {
                        final String radioPlaylistId = split[0];
                        final String androidId = split[1];
                        playItem(radioPlaylistId);
                    }
                }
            }
        }

        /**
         * Moves back without wrapping. Example: index 0 becomes -1, is clamped to 0, and the first
         * item is played again.
         */
        @Override
        public final void onSkipToPrevious() {
            AppLog.debug("Android Auto : skipToPrevious");
            queueIndex--;
            ArrayList<MediaSessionCompat.QueueItem> queue = AimAndroidAutoService.this.queue.queue;
            if (queue != null && queueIndex < 0) {
                queueIndex = 0;
            }
            if (!MediaQueueHelper.isValidIndex(queue, queueIndex)) {
                AppLog.error("skipToPrevious: cannot skip to previous. previous Index=" +
                        queueIndex + " queue length=" + (queue == null ? "null" : queue.size()));
                handleStopRequest();
                return;
            }
            playbackState = PlaybackStateCompat.STATE_STOPPED;
            if (!queue.isEmpty()) {
                final String mediaId = queue.get(queueIndex).getDescription().getMediaId();
                if (mediaId != null) {
                    final String[] split = mediaId.split("\\|");
                    if (split.length == 2) {
                        final String radioPlaylistId = split[0];
                        final String androidId = split[1];
                        playItem(radioPlaylistId);
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null id, for a missing cache, or for an id with no entry.
     */
    public final MediaMetadataCompat getMetaData(final String mediaId) {
        AppLog.debug("Android Auto : getCurrentContentMetaData " + mediaId);
        if (mediaId == null) {
            return null;
        }
        if (metadataCache != null) {
            return metadataCache.get(mediaId);
        } else {
            return null;
        }
    }


    /**
     * Null metadata is ignored, leaving whatever metadata the session already holds.
     */
    public static void publishMetadata(MediaMetadataCompat metadata) {
        AppLog.debug("Android Auto : updateMediaMetaData");
        if (metadata == null) {
            return;
        }
        MediaSessionCompat mediaSession = MediaSessionController.getInstance(MainApplication.instance).session;
        if (mediaSession != null) {
            mediaSession.setMetadata(metadata);
        }
    }

    /**
     * Passing this service as the listener means onInitStatus hears when initialisation completes
     * and calls onFrameworkReady.
     */
    public void initialiseFramework() {
        AppLog.debug("Android Auto : initialiseFramework");
        app.setConfigLocation2(appId, appKey);
        app.startServices(this);
    }


    /**
     * Called to execute pending operations
     */
    public final void executePendingOperations() {
        // Replays a deferred directory request only when both the id and the result are present,
        // then drops the result.
        AppLog.debug("Android Auto : executePendingOperations()");
        if (parentId != null && pendingResult != null) {
            AppLog.debug(new StringBuilder("executePendingOperations: parentId: "), parentId);
            loadDirectory(parentId, pendingResult);
            pendingResult = null;
        }
    }

    /**
     * The pending directory is served first, then the flag is set, the state and queue are reset,
     * and the metadata and state are published for clients.
     */
    public final void appInitialised() {
        AppLog.debug("Android Auto : appInitialised");
        executePendingOperations();
        MainApplication.instance.isAndroidAuto = true;
        playbackState = PlaybackStateCompat.STATE_STOPPED;
        preLoadQueue(null, null);
        publishMetadata(getCurrentMetadata());
        updatePlaybackState();
    }

    /**
     * Only STATUS_INITIALISED reaches onFrameworkReady; every other status is ignored.
     */
    @Override
    public final void onInitStatus(final MainApplication.InitStatus status) {
        AppLog.debug("Android Auto : onFrameworkInitialised " + status);
        switch (status) {
            case STATUS_INITIALISED:
                AppLog.debug("FRAMEWORK_INITIALISED");
                onFrameworkReady();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles pause and resume for on demand items, or stops a live stream
     */
    public final void handlePauseResumeRequest() {
        // With an on-demand item the state becomes paused if it was playing and playing otherwise,
        // and replay is called in both cases; a live stream is stopped and its resources released
        // instead.
        AppLog.debug("Android Auto : handlePauseResumeRequest");
        if (app.currentItem != null) {
            if (app.isOnDemandPlaying()) {
                playbackState = PlaybackStateCompat.STATE_PAUSED;
            } else {
                playbackState = PlaybackStateCompat.STATE_PLAYING;
            }
            app.replay();
        } else {
            app.stopPlayer();
            relaxResources();
            playbackState = PlaybackStateCompat.STATE_STOPPED;
        }
        updatePlaybackState();
    }

    /**
     * Called to handle a play pause request
     */
    public final void handlePlayPauseRequest() {
        // A playing live stream, or on demand playing without isOnDemandPlaying2, is paused or
        // stopped. No item, or on demand without isOnDemandPlaying2, starts from the queue. The
        // remaining case pauses or resumes.
        AppLog.debug("Android Auto : handlePlayPauseRequest");

        if (app.isStreamingPlaying() || (app.isOnDemandPlaying() && !app.isOnDemandPlaying2())) {
            handlePauseResumeRequest();
        } else if (app.currentItem == null || !app.isOnDemandPlaying2()) {
            playRequestFromQueue();
        } else {
            handlePauseResumeRequest();
        }
    }

    /**
     * Stops playback and releases resources
     */
    public final void handleStopRequest() {
        // The on-demand player or the live player is stopped, depending on whether there is a
        // current item.
        AppLog.debug("Android Auto : handleStopRequest");
        if (app.currentItem != null) {
            app.stopPlayback();
        } else {
            app.stopPlayer();
        }
        // Clearing currentItem makes later state updates use the live action set. Example: after a
        // stop the actions are PLAY|FAST_FORWARD|REWIND plus the media id and search play actions.
        app.currentItem = null;
        playbackState = PlaybackStateCompat.STATE_STOPPED;

        relaxResources();

        updatePlaybackState();
    }
}

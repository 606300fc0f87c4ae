/*
 * Binds a service to a live audio stream. It picks the main or fallback URL, resolves .pls and
 * .m3u playlists into host entries, and tracks buffering failures on a worker thread against a
 * time or count limit. It plays pre-roll audio in its own MediaPlayer and mutes the stream
 * meanwhile. State changes go to the optional callback and, through dispatchEvent, to the shared
 * listener list, which drops repeats of the current state. initialize must run first, because it
 * sets the context, the service and the wake and wifi locks that later calls use.
 */
package com.renvolia.framework.player;

import android.app.PendingIntent;
import android.telephony.PhoneStateListener;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent.AudioType;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import app.player.media.AudioEventListener;
import app.player.media.NoOpBufferingListener;
import media.ProgressUpdater;
import app.player.media.MediaButtonHelper;
import app.player.media.MediaSessionUpdater;
import app.player.media.RemoteControlHelper;
import app.player.media.StreamingArtTarget;
import app.player.media.StreamingErrorListener;
import app.player.media.UrlDecorationCallback;
import app.player.media.UrlDecorator;
import app.player.media.UrlResolverCallback;

import notification.NotificationController;

import playout.HostTime;
import playout.StreamConnection;
import playout.StreamHeader;

import util.ImageCache;
import util.NetworkUtils;

import uk.co.freeradio.R;

public class StreamingServiceBinder extends Binder implements UrlDecorationCallback
{
    public enum AudioFocus
    {
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can play at a low volume
        // ("ducking") if our audio is just a notification
        Focused           // full audio focus
    }
    public enum PlayMode
    {
        IDLE,
        BUFFERING,
        PLAYING,
        ERROR
    }
    public enum PauseReason
    {
        UserRequest,  // paused by user request
        FocusLoss,    // paused because of audio focus loss
    }

    public static final Object sLock = new Object();
    /**
     * When false, showNotification skips the media-session and remote-control update and only
     * refreshes the notification.
     */
    public static boolean sRegisterMediaButton = true;
    public static boolean sAutoResume = false;

    public UrlDecorator			eventListener = null;
    public boolean 				showArtwork = true;
    public AudioManager 			audioManager = null;
    public boolean 				pendingStart = false;
    public String					streamUrl = "";
    public String					fallbackUrl = null;
    /**
     * Read by startPlayback: when false and a fallback URL is set, the fallback plays even with a
     * network connection.
     */
    public boolean					useStreamUrl = true;
    public String				userAgentOverride = null;
    public String					defaultSubtitle = null;
    public String					alternateTitle = null;
    public String					currentSubtitle = null;
    public long					lastStartTime = 0;
    public long					startTime = 0;
    public boolean 				stopping = false;
    public Map<String,String>      headers;

    public PlayMode playMode = PlayMode.IDLE;

    public UrlResolverCallback      callback = null;
    public Service                  service;
    public Context                  context;

    /**
     * Parsed playlist. resolvePlaylistEntry reuses it until it is null or a reload is asked for,
     * and setSource clears it.
     */
    public StreamConnection		playlist = null;
    /**
     * Index of the entry last found by the worker in startPlayback; wraps to 0 when no next entry
     * exists.
     */
    public int					playlistIndex = 0;
    public Handler				handler = new Handler();

    public boolean					autoRetry = true;
    /**
     * Only checked when bufferTimeoutMs is -1. With the default of -1 that check never allows a
     * retry, since 0 < -1 is false.
     */
    public int						maxRetries = -1;
    /**
     * Attempts in the current failure run. A value of 0 marks the start of a run, which is when
     * bufferStartTime is taken.
     */
    public int					consecutiveFailures = 0;
    /**
     * Length of a failure run before startPlayback gives up; -1 switches to the maxRetries count
     * instead.
     */
    public int					bufferTimeoutMs = (90 * 1000);
    public long					bufferStartTime;
    public volatile Thread			workerThread;
    public Timer 					resumeTimer = null;
    public int						resumeDelayMs = 15000;

    /**
     * URL for the pre-roll player in startPlayer; stopPlayer clears it.
     */
    public String					pendingUrl = null;
    public boolean					preRollPlaying = false;

    /**
     * Created by initialize and shared by all instances. setWakeLocksHeld dereferences both, so it
     * must not run before initialize.
     */
    public static PowerManager.WakeLock 	wakeLock = null;
    public static WifiManager.WifiLock		wifiLock = null;
    public MediaPlayer mediaPlayer;
    public MediaSessionHelper mediaSession;
    public ComponentName mediaButtonReceiver;

    public int notificationIcon = R.drawable.status;
    public Bitmap notificationArt = null;
    public String songTitle = null;
    public String songArtist = null;
    public String artworkUrl = null;
    public Bitmap artwork;
    /**
     * Gate for the one-shot media-session update in showNotification. It is cleared there and set
     * again by updateArtwork when the artwork is cached or absent.
     */
    public boolean artworkPending = true;
    public NotificationController.Builder notificationHelper;
    public NotificationController notifier;
    public ImageCache artworkCache;
    public boolean keepAlive;
    /**
     * Last state sent by dispatchEvent, used to drop repeated events.
     */
    public PlayerState currentState;

    public StreamingServiceBinder()
    {
        super();

        PauseReason pauseReason = PauseReason.UserRequest;
        AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;

        // Listeners are iterated over a snapshot, so the loops that notify them can run while the
        // list changes.
        metadataQueue = new ArrayList<>();
		listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Runs once a second while the player is playing, because each run posts a ProgressUpdater for
     * the next tick. It advances lastEventState through the pre-roll quartiles, one step per tick.
     * The chain only starts from PRE_ROLL_STARTED, so it does nothing in any other state.
     */
    public static void pollProgress(StreamingServiceBinder binder)
    {
        try {
            if (binder.mediaPlayer != null && binder.mediaPlayer.isPlaying()) {
                final int duration = binder.mediaPlayer.getDuration();
                final float currentDuration = binder.mediaPlayer.getCurrentPosition();
                // Float division keeps the fraction. For example, a position of 5200 in a duration
                // of 20000 gives 26, which moves PRE_ROLL_STARTED to the first quartile.
                final int percent = (int) ((currentDuration / duration) * 100);

                if (binder.lastEventState == PlayerState.PRE_ROLL_STARTED && percent > 25) {
                    binder.lastEventState = PlayerState.PRE_ROLL_1ST_QUARTILE;
                    binder.dispatchEvent(binder.lastEventState, null);
                } else if (binder.lastEventState == PlayerState.PRE_ROLL_1ST_QUARTILE && percent > 50) {
                    binder.lastEventState = PlayerState.PRE_ROLL_MIDPOINT;
                    binder.dispatchEvent(binder.lastEventState, null);
                } else if (binder.lastEventState == PlayerState.PRE_ROLL_MIDPOINT && percent > 75) {
                    binder.lastEventState = PlayerState.PRE_ROLL_3RD_QUARTILE;
                    binder.dispatchEvent(binder.lastEventState, null);
                }

                // Rescheduling only happens inside the playing check, so polling stops on its own
                // once playback stops.
                ProgressUpdater progressRunner = new ProgressUpdater(binder);
                binder.handler.postDelayed(progressRunner, 1000);
            }
        } catch (IllegalStateException e) {
            AppLog.error("IllegalStateException: " + e.getMessage());
        }
    }

    /**
     * Cancels any pending RetryTask and drops the timer, so scheduleResume builds a new one. A
     * cancelled Timer cannot schedule again.
     */
    public final void cancelResumeTimer()
    {
    	try
    	{
			if (resumeTimer != null) resumeTimer.cancel();
    	} 
    	catch (Exception e) { AppLog.error(e, new StringBuilder("Exception: ")); }
    	resumeTimer = null;
    }

    /**
     * Fires after resumeDelayMs. While a pre-roll is playing it only waits another round;
     * otherwise it restarts the stream from scratch.
     */
    public final class RetryTask extends TimerTask
    {
        @Override
        public final void run()
        {
            if (preRollPlaying)
            {
                // A pre-roll is still playing, so just schedule another attempt.
                cancelResumeTimer();
                scheduleResume();
            }
            else
            {
                // Restores the default delay for the next round.
                resumeDelayMs = 15000;
                stopPlayback();
                startPlayback();
            }
        }
    }

	/**
	 * Order matters: playback is stopped before the player and locks are dropped, and the
	 * listeners are cleared before the service stops. It needs initialize to have run, since it
	 * uses service and both locks.
	 */
	public void shutdown()
    {
		stopPlayback();
        // No player exists until startPlayer has run, since mediaPlayer is only set there.
        if (mediaPlayer != null)
            mediaPlayer.release();
        setWakeLocksHeld(false);
        if (notifier != null)
            ((NotificationController) notifier).cancel(12345678);
        listeners.clear();
		service.stopSelf();
	}

    /**
     * A repeat of the current state is dropped: a second BUFFERING in a row reaches no listener.
     * PROGRESS, NEXT and PREVIOUS pass every time.
     */
    public final void dispatchEvent(PlayerState state, Bundle data)
    {
        // progress and track skip events are sent even when the state did not change
        if (currentState != state || state == PlayerState.PROGRESS
                || state == PlayerState.NEXT || state == PlayerState.PREVIOUS)
        {
            currentState = state;
            // One event object is shared by all listeners.
            final AudioEvent event = new AudioEvent(this, state, getAudioType(), data);
            for (AudioEventListener listener : listeners)
                listener.audioEventReceived(event);
        }
    }
	
	public long getStartTime()
	{
		return( startTime );
	}
	
	public AudioType getAudioType() 
	{ 
		return AudioType.LIVE; 
	}
	
	public boolean isActive()
	{
		return playMode != PlayMode.IDLE;
	}
	
	/**
	 * Checking isHeld first means each lock is acquired or released at most once per call,
	 * whatever the earlier calls were.
	 */
	public final synchronized void setWakeLocksHeld(boolean yesNo)
	{
		if (yesNo && !wakeLock.isHeld()) 
			wakeLock.acquire();
		else if (!yesNo && wakeLock.isHeld()) 
			wakeLock.release();
		
		if (yesNo && !wifiLock.isHeld())
			wifiLock.acquire();
		else if (!yesNo && wifiLock.isHeld())
			wifiLock.release();
	}

    /**
     * Sent straight to listeners rather than through dispatchEvent, so it is never deduplicated
     * and leaves currentState unchanged.
     */
    public void sendMute()
    {
        for (AudioEventListener listener : listeners)
            listener.audioEventReceived(new AudioEvent(this, PlayerState.MUTE, AudioType.LIVE));
    }
	
	public void sendUnmute()
    {
        for (AudioEventListener listener : listeners)
            listener.audioEventReceived(new AudioEvent(this, PlayerState.UNMUTE, AudioType.LIVE));
    }
	
	public void onStarted()
	{}
	
	/**
	 * Empty hook. It is called by the stall check that startPlayback posts and when startPlayer
	 * fails to set up the pre-roll.
	 */
	public void onBufferStall()
	{}
	
	@Override
	public final void onUrlDecorated(String url)
	{}
	
	@Override
	public void onUrlDecorationFailed(String url)
	{}

    public ArrayList<HostTime> metadataQueue;

    /**
     * Also logs the caller's stack trace at debug level.
     */
    public final void setCallback(UrlResolverCallback callback)
    {
        this.callback = callback;
        AppLog.debug(Log.getStackTraceString(new Exception()));
    }

    /**
     * Must be called before playback, notifications or shutdown, which rely on the context,
     * service and locks set here.
     */
    public final void initialize(Service svc) {
        service = svc;
        context = svc.getApplicationContext();

        // initialize the phone state listener
        AppLog.error("initPhoneStateListener ()");
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state changes go to a PhoneStateHelper built around this binder.
        telephonyManager.listen(new PhoneStateHelper(this), PhoneStateListener.LISTEN_CALL_STATE);

        notificationHelper = new NotificationController.Builder();

        // create the wifi lock (this does not acquire the lock, this just creates it)
        wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "AimWifiLock");
        // Not reference counted, so one release drops the lock however many times it was acquired.
        wifiLock.setReferenceCounted(false);

        // create the wake lock (this does not acquire the lock, this just creates it)
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AimWakeLock");

        artworkCache = ImageCache.getInstance();
    }

    public NoisyReceiver noisyReceiver = new NoisyReceiver();
    public IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    /**
     * Stops playback when the audio output is about to switch to the device speaker.
     */
    public final class NoisyReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()))
            {
                stopPlayback();
            }
        }
    }

    /**
     * Returns early without a context. Otherwise it registers the noisy receiver on every call,
     * and stopPlayback unregisters it. The media-session update runs once per artworkPending cycle
     * and then always falls through to the notification update.
     */
    public final void showNotification()
    {
        if (context == null) return;
        context.registerReceiver(noisyReceiver, noisyFilter);

        if (artworkPending && sRegisterMediaButton)
        {
            // Cleared first, so later calls skip this block until updateArtwork sets the flag
            // again.
            artworkPending = false;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Copies are taken now, so the runnable posted to the main looper shows the values
                // from this call.
                final String title = songTitle;
                final String artist = songArtist;
                final Bitmap artwork2 = artwork;

                if ( MainApplication.instance.isAndroidAuto )
                {
                    // do nothing for AA
                }
                else
                {
                    new Handler(Looper.getMainLooper()).post(new MediaSessionUpdater(this,title,artist,artwork2));
                }
            }
            else
            {
                // Before Android O it builds a remote-control client whose PendingIntent sends
                // media buttons to mediaButtonReceiver.
                final Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mediaButtonReceiver);
                // build the PendingIntent for the remote control client
                mediaSession = new MediaSessionHelper(PendingIntent.getBroadcast(service, 0,
                        mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE));

                MediaButtonHelper.registerReceiver(audioManager, mediaButtonReceiver);
                RemoteControlHelper.registerClient(audioManager, mediaSession);

                // update the remote controls
                mediaSession.setTransportControlFlags(36);

                if (isActive()) {
                    mediaSession.setPlaybackState(3); // playing
                } else {
                    mediaSession.setPlaybackState(1); // stopped
                }

                MediaSessionHelper.MetadataEditor mediaSessionHelperBuilder = mediaSession.editMetadata();
                mediaSessionHelperBuilder.putString(1, songTitle);
                mediaSessionHelperBuilder.putString(7, songArtist);

                if (showArtwork)
                    mediaSessionHelperBuilder.putBitmap(artwork);

                mediaSessionHelperBuilder.apply();
            }
        }

        if (notifier != null)
            ((NotificationController) notifier).update(notificationIcon, notificationArt, null, songTitle, songArtist, isActive(), keepAlive);
    }

    /**
     * Sets the stream urls and the title and artist shown for them, and resets the
     * playlist position.
     *
     * @param streamUrl the main stream url
     * @param fallbackUrl the url played when useStreamUrl is false or there is no connection
     * @param title the title to show
     * @param artist the artist to show
     * @param useStreamUrl whether the main stream url is preferred
     */
    public void setSource(String streamUrl, String fallbackUrl, String title,
                          String artist, boolean useStreamUrl) {
        this.songTitle = title;
        this.songArtist = artist;
        this.streamUrl = streamUrl;
        this.fallbackUrl = fallbackUrl;
        this.useStreamUrl = useStreamUrl;
        // A new source restarts from the first playlist entry and forces the playlist to be
        // fetched again.
        playlistIndex = 0;
        playlist = null;
    }

    /**
     * Stops current playback first, then does the playlist and retry work on a new thread, so the
     * caller does not wait on network access.
     */
    public final void startPlayback() {
        stopPlayback();

        String streamUrl = this.streamUrl;
        currentSubtitle = defaultSubtitle;

        // The fallback replaces the main URL only if it is set and either useStreamUrl is false or
        // there is no connection. With a null fallbackUrl the main URL is always used.
        if (fallbackUrl != null && (!useStreamUrl || !NetworkUtils.isConnected(service))) {
            streamUrl = fallbackUrl;
            currentSubtitle = alternateTitle;
        }

        final String finalUrl = streamUrl;

        Thread thread = new Thread() {
            @Override
            public final void run() {
                // Moves to the next entry when one exists, otherwise wraps to 0. For a .pls with
                // three files the index goes 0, 1, 2 and then back to 0; a plain URL has only one
                // entry, so the index stays 0.
                String playlistUrl = resolvePlaylistEntry(playlistIndex + 1, finalUrl, false);
                if (playlistUrl != null)
                    playlistIndex++;
                else
                    playlistIndex = 0;

                boolean retry = true;
                // With the default 90000 ms, the first failure records the start time and retries.
                // Each later failure retries while under 90 seconds from that start; a failure at
                // 95 seconds gives up.
                if ( bufferTimeoutMs > -1 )
                {
                    if ( consecutiveFailures == 0 ) bufferStartTime = System.currentTimeMillis();
                    long elapsed = (System.currentTimeMillis() - bufferStartTime);
                    retry = elapsed < bufferTimeoutMs;
                }
                else retry = consecutiveFailures < maxRetries;

                if (retry) {
                    consecutiveFailures++;
                    if (callback != null) callback.onStateChanged(PlayerState.BUFFERING);
                    dispatchEvent(PlayerState.BUFFERING, null);
                    // Removing before posting keeps a single stall check pending, two seconds out.
                    handler.removeCallbacks(stallCheckRunnable);
                    handler.postDelayed(stallCheckRunnable, 2000);
                } else {
                    try {
                        handler.removeCallbacks(stallCheckRunnable);
                    } catch (Exception ignored) {}
                    if (notifier != null) {
                        ((NotificationController) notifier).update(notificationIcon, notificationArt,
                                context.getString(R.string.notification_failed), songTitle, songArtist,
                                isActive(), keepAlive);
                    }

                    // Resetting to 0 makes the next failure start a new time window.
                    consecutiveFailures = 0;

                    if (callback != null) callback.onStateChanged(PlayerState.STOPPED);
                    if (callback != null) callback.showError("Error");
                    // STOPPED and then ERROR are both sent, so the second is not dropped as a
                    // repeat.
                    dispatchEvent(PlayerState.STOPPED, null);
                    dispatchEvent(PlayerState.ERROR, null);
                }
            }
        };
        thread.start();
    }

    public final void cancelNotification()
    {
        if ( notifier != null )
            ((NotificationController) notifier).cancel(12345678);
    }

    /**
     * Looks at useStreamUrl only, without the connectivity check in startPlayback, so it can name
     * a different URL from the one actually chosen.
     */
    public final String getActiveUrl()
    {
        return( ( useStreamUrl ) ? streamUrl : fallbackUrl );
    }

    /**
     * Posts metadataDispatcher once per non-null queued entry, with a delay of the current time
     * minus the entry's timeMillis. Each run removes the head of the queue, so entries come out in
     * queue order whichever post fires first.
     */
    public final void dispatchQueuedMetadata()
    {
        if ( metadataQueue == null ) return;

        for ( int i = 0; i < metadataQueue.size(); i++ )
        {
            HostTime next = metadataQueue.get(i);
            if ( next != null ) handler.postDelayed(metadataDispatcher, new Date().getTime() - next.timeMillis);
        }
    }

    /**
     * Sends the oldest queued entry's host to the callback and to listeners as a METADATA event.
     * It goes around dispatchEvent, so the event is never dropped as a repeat.
     */
    public Runnable metadataDispatcher = new Runnable() {
        @Override
        public final void run() {
            if (metadataQueue != null && metadataQueue.size() > 0) {
                HostTime next = metadataQueue.remove(0);
                if (next != null) {
                    callback.onUrlResolved(next.host);

                    final Bundle data = new Bundle();
                    data.putString("metadata", next.host);

                    final AudioEvent event = new AudioEvent(StreamingServiceBinder.this, PlayerState.METADATA, getAudioType(), data);
                    for (AudioEventListener listener : listeners) {
                        listener.audioEventReceived(event);
                    }
                }
            }
        }
    };

    public Runnable stallCheckRunnable = new Runnable() {
        @Override
        public final void run() {
            onBufferStall();
        }
    };
    /**
     * Progress through the pre-roll quartiles used by pollProgress.
     */
    public PlayerState lastEventState = PlayerState.IDLE;

    /**
     * Fetches and parses the playlist only when none is cached or reload is true, then returns the
     * entry at index, or null when the index is out of range. A URL that is neither .pls nor .m3u
     * becomes a one-entry list holding itself. The ".pls?" and ".m3u?" checks also match URLs with
     * a query string.
     */
    public final String resolvePlaylistEntry(final int index, final String url, boolean reload)
    {
        if ( playlist == null || reload )
        {
            StreamConnection conn = new StreamConnection();
            boolean success = true;

            if (url.endsWith(".pls") || url.contains(".pls?")) {
                try {
                    // Parse .pls playlist
                    conn.connection = (HttpURLConnection) new URL(url).openConnection();
                    conn.connection.setRequestMethod("GET");
                    conn.connection.setConnectTimeout(5000);
                    conn.connection.connect();
                    conn.stream = conn.connection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.stream), 2048);

                    String line;
                    StreamHeader header = null;
                    while ((line = br.readLine()) != null) {

                        if (line.startsWith("File")) {
                            // An entry is stored when the next File line starts, and the last one
                            // after the loop, so every File line yields one entry. Title and
                            // Length lines are ignored.
                            if (header != null) {
                                conn.hosts.add(header);
                            }
                            header = new StreamHeader();
                            // Keeps the text after the first '='. A line with no '=' gives indexOf
                            // -1, so the whole line is kept.
                            header.value = line.substring(line.indexOf('=') + 1);

                        } else if (line.startsWith("Title")) {

                        } else if (line.startsWith("Length")) {

                        }
                    }

                    if (header != null) {
                        conn.hosts.add(header);
                    }

                    br.close();
                } catch (IOException e) {
                    AppLog.error("IOException: Failed to parse playlist [" + e.getMessage() + "]");
                    // A failed fetch leaves playlist null, so the next call fetches again.
                    success = false;
                }
            } else if (url.endsWith(".m3u") || url.contains(".m3u?")) {
                try {
                    // Parse .m3u playlist
                    conn.connection = (HttpURLConnection) new URL(url).openConnection();
                    conn.connection.setRequestMethod("GET");
                    conn.connection.connect();
                    conn.stream = conn.connection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.stream), 4096);

                    String line;
                    while ((line = br.readLine()) != null) {
                        // Each line not starting with # becomes an entry, blank lines included.
                        if (!line.startsWith("#")) {
                            StreamHeader header = new StreamHeader();
                            header.value = line;
                            conn.hosts.add(header);
                        }
                    }

                    br.close();
                } catch (IOException e) {
                    // This branch leaves success true, so the entries read before the error are
                    // cached.
                    AppLog.error("IOException: Failed to parse playlist [" + e.getMessage() + "]");
                }
            } else {
                StreamHeader host = new StreamHeader();
                host.value = url;
                conn.hosts.add(host);
            }

            if (success) {
                playlist = conn;
            } else {
                playlist = null;
            }
        }

        if ( playlist != null )
        {
            // Out-of-range or missing entries give null, which startPlayback takes as the end of
            // the list.
            StreamHeader host = ((playlist.hosts != null && playlist.hosts.size() > index) ?
                    playlist.hosts.get(index) : null);
            return( host != null ? host.value : null );
        }

        return( null );
    }
    
    /**
     * An override is used only if non-empty; otherwise the system http.agent property.
     */
    public final String getUserAgent() { return( ( userAgentOverride != null && userAgentOverride.length() != 0 ) ? userAgentOverride : System.getProperty("http.agent")); }
    
    /**
     * A new Timer is made on each call. RetryTask cancels the old timer before calling this again.
     */
    public final void scheduleResume()
    {
        try
        {
            resumeTimer = new Timer();
            resumeTimer.schedule( new RetryTask(), resumeDelayMs );
        }
        catch (IllegalStateException e) { e.printStackTrace(); }
    }

    /**
     * Plays pendingUrl as a pre-roll in a new MediaPlayer. Any current pre-roll is stopped first,
     * and the stream is muted by a MUTE event. Preparation is asynchronous and reported through
     * the listeners set below.
     */
    public final void startPlayer()
    {
        // keep the target audio url, stopPlayer() clears it
        final String targetUrl = pendingUrl;

        if (preRollPlaying) {
            // stop any current pre-roll first
            stopPlayer();
            dispatchEvent(PlayerState.PRE_ROLL_STOPPED, null);
        }

        // Set before the player exists, so RetryTask keeps waiting while this pre-roll prepares.
        preRollPlaying = true;
        if (callback != null)
            callback.onStateChanged(PlayerState.BUFFERING);

        dispatchEvent(PlayerState.BUFFERING, null);
        sendMute();

        // restore the target audio url
        pendingUrl = targetUrl;

        MediaPlayer player = new MediaPlayer();

        player.setOnErrorListener(new StreamingErrorListener(this));
        player.setOnInfoListener(new BufferingInfoListener(this));
        player.setOnBufferingUpdateListener(new NoOpBufferingListener());
        player.setOnPreparedListener(new StreamPreparedListener(this));
        player.setOnCompletionListener(new StreamCompletionListener(this));

        // Stored before preparing, so a prepared callback can match this player as the current
        // one.
        mediaPlayer = player;

        // Failures to set the source or prepare stop the pre-roll and connect the stream, as a
        // pre-roll error does.
        try {
            player.setDataSource(pendingUrl);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            AppLog.error("Exception: " + e.getMessage());
            stopPlayer();
            onBufferStall();
        }
    }

    /**
     * STOPPED is sent only when a pre-roll was playing and a callback is set. PRE_ROLL_STOPPED and
     * the unmute are sent every time, and the player is reset and released on a
     * PlayerReleaseThread.
     */
    public final void stopPlayer()
    {
        if (preRollPlaying) {
            if (callback != null) {
                callback.onStateChanged(PlayerState.STOPPED);
                dispatchEvent(PlayerState.STOPPED, null);
            }
        }
        dispatchEvent(PlayerState.PRE_ROLL_STOPPED, null);

        sendUnmute();
        preRollPlaying = false;
        pendingUrl = null;

        if (mediaPlayer == null) {
            return;
        }

        new PlayerReleaseThread(mediaPlayer).start();
    }

	/**
	 * Each step is guarded or wrapped, so this can be called when nothing is playing;
	 * startPlayback calls it first every time.
	 */
	public void stopPlayback()
    {
        try
        {
            // Unregistering a receiver that is not registered throws, so the exception is
            // swallowed.
            context.unregisterReceiver(noisyReceiver);
        } catch (Exception e) {}

        try {
            handler.removeCallbacks(stallCheckRunnable);
        } catch (Exception ex) {}

        if (mediaSession != null) {
            mediaSession.setPlaybackState(1); // stopped
        }

        stopPlayer();
        cancelResumeTimer();
    }

    /**
     * Cached artwork is reused at once and re-arms the media-session update. A cache miss starts a
     * 72 by 72 Glide load into a StreamingArtTarget and leaves artworkPending as it was. A null
     * URL re-arms the update and clears the notification art.
     */
    public final void updateArtwork(String url, final String title, final String artist)
    {
        notificationIcon = R.drawable.status;
        artworkUrl = url;
        songTitle = title;
        songArtist = artist;

        if ( url != null )
        {
            Bitmap cached = artworkCache.getBitmap(artworkUrl);
            if (cached != null)
            {
                // already got this bitmap, reuse it
                artworkPending = true;

                notificationArt = cached;

                if (notifier != null)
                    ((NotificationController) notifier).update(notificationIcon, cached, songTitle, songArtist,
                            isActive(), keepAlive);
            }
            else
            {
                if (context != null && !NetworkUtils.isNullOrEmpty(artworkUrl))
                {
                    RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap()
                            .load(artworkUrl).apply(new RequestOptions().override(72, 72));
                    requestBuilder.into(new StreamingArtTarget(this));
                }
            }
        }
        else
        {
            artworkPending = true;

            if (notifier != null)
                ((NotificationController) notifier).update(notificationIcon, null,
                        songTitle, songArtist, isActive(), keepAlive);
        }
    }

    /**
     * Shared by dispatchEvent, sendMute, sendUnmute and metadataDispatcher; shutdown clears it.
     */
    public final CopyOnWriteArrayList<AudioEventListener>	listeners;
}

/*
 * Plays a list of on-demand audio items through one ExoPlayer instance and reports state, progress
 * and errors to a listener, a notification, the media session and a position database. Every call
 * on the player is posted to the main looper through handler2, where the player is built,
 * prepared, seeked, stopped and released. registerNoisyReceiver starts an item on a worker thread,
 * and onUrlDecorated turns the item's address into an HLS or progressive source and posts its
 * preparation. The callbacks in playerListener react to player states: READY starts a
 * once-a-second progress loop, and ENDED moves to the next item or completes. The flags stopping,
 * isReady, paused and shuffle are shared by all these paths; they decide what isPlaying,
 * getPosition and getDuration return, and onBeforeStream resets them.
 */
package com.renvolia.framework.player;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DataSource;
import okhttp3.OkHttpClient;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;


import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.FileDataSource;

import com.renvolia.framework.player.StreamingApplication.PlayerState;



import android.os.Bundle;

import app.player.media.CompletionRunnable;
import app.player.media.DataSourceFactoryAdapter;
import app.player.media.PlaybackRunnable;
import app.player.media.PrepareRunnable;
import app.player.media.SeekRunnable;
import app.player.media.StopPlaybackRunnable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;


import okhttp3.Protocol;

import util.NetworkUtils;

import uk.co.freeradio.R;

/**
 * The inherited fields of OnDemandServiceBinder (items, currentIndex, paused, shuffle, state,
 * listener, notificationManager and others) are read and written throughout. The listener methods
 * on the class itself have empty bodies, and the reactions to player events are in playerListener.
 */
public final class ExoAudioPlayer extends OnDemandServiceBinder implements MetadataOutput, AnalyticsListener, Player.Listener
{
    public static final int INITIAL_INDEX = 0;
    /**
     * Volatile, so a reference written on one thread is visible to onBeforeStream on another,
     * which interrupts the thread and clears the field.
     */
    public volatile Thread playbackThread;
    /**
     * Null right after construction until the posted builder task runs, and null again after
     * onPlay's posted release. Every use checks for null first.
     */
    public SimpleExoPlayer player;
    /**
     * Bound to the main looper. Posting every player call here keeps all player access on that
     * single thread, even when the caller is a worker thread.
     */
    public Handler handler2 = new Handler(Looper.getMainLooper());
    /**
     * Set at the end of onBeforeStream and cleared by each state change and by errors. While it is
     * set, isPlaying is false and updateProgress does nothing.
     */
    public boolean stopping = false;
    /**
     * True from BUFFERING or READY onwards. It is false after IDLE, ENDED, an error or a teardown,
     * and isPlaying is based on it.
     */
    public boolean isReady = false;
    /**
     * Milliseconds, as last read from the player by the progress loop on the main looper.
     * getPosition and getDuration report these values only while shuffle is set.
     */
    public long position = 0;
    public long duration = 0;

    private static final ArrayList<String> streamBlacklist = new ArrayList<String>();

    /**
     * Returns before the player exists, because the build is posted to the main looper. Code that
     * runs straight after construction must allow player to be null.
     */
    public ExoAudioPlayer(final OnDemandService service)
    {
        // A second listener is built here but never registered.
        new Player.Listener()
        {
            @Override
            public void onPlayerError(PlaybackException error)
            {
                error.getMessage();
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
            {

            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands availableCommands)
            {

            }

            @Override
            public void onEvents(Player player, Player.Events events)
            {

            }

            @Override
            public void onIsLoadingChanged(boolean isLoading)
            {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying)
            {

            }

            @Override
            public void onLoadingChanged(boolean isLoading)
            {

            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason)
            {

            }

            @Override
            public void onMediaMetadataChanged(MediaMetadata mediaMetadata)
            {

            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason)
            {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
            {

            }

            @Override
            public void onPlaybackStateChanged(int playbackState)
            {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason)
            {

            }

            @Override
            public void onPlayerErrorChanged(PlaybackException error)
            {

            }

            @Override
            public void onPositionDiscontinuity(int reason)
            {

            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason)
            {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode)
            {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
            {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason)
            {

            }

            @Override
            public void onTracksChanged(Tracks tracks)
            {

            }
        };

        // The service is passed as the Context the builder needs, and this object is registered
        // for analytics callbacks on the new player.
        handler2.post(() -> { player = new SimpleExoPlayer.Builder(service).build(); player.addAnalyticsListener(this); });
    }

    /**
     * Holds the only non-empty reactions to player events. onReleased detaches it from the player.
     */
    public Player.Listener playerListener = new Player.Listener()
    {
        @Override
        public void onTimelineChanged(Timeline timeline, int reason)
        {

        }

        @Override
        public void onTracksChanged(Tracks tracks)
        {

        }

        @Override
        public void onIsLoadingChanged(boolean isLoading)
        {

        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands availableCommands)
        {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode)
        {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
        {

        }

        // Resets playback to a stopped state: the flags are cleared, the notification and wake
        // locks are released, and STOPPED is reported. The notification id is the same one
        // cancelled in onPlay and when the list completes.
        @Override
        public void onPlayerError(PlaybackException error)
        {
            error.getMessage();

            error.printStackTrace();

            stopping = false;
            shuffle = false;
            isReady = false;

            if (notificationManager != null)
                notificationManager.cancel(12345678);

            releaseWakeLocks(false);

            if (listener != null)
            {
                // The error text passed to the listener is empty, so the message shown does not
                // depend on the exception.
                listener.showError("");
                listener.onStateChanged(PlayerState.STOPPED);
                state = PlayerState.STOPPED;
            }

            notifyState(PlayerState.STOPPED, null);
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason)
        {

        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason)
        {

        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason)
        {

        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying)
        {

        }

        @Override
        public void onPlaybackStateChanged(int playbackState)
        {

        }

        @Override
        public void onPlayerErrorChanged(PlaybackException error)
        {

        }

        @Override
        public void onPositionDiscontinuity(int reason)
        {

        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason)
        {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
        {

        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata mediaMetadata)
        {

        }

        @Override
        public void onLoadingChanged(boolean isLoading)
        {

        }

        @Override
        public void onEvents(Player player, Player.Events events)
        {

        }

        // Clearing stopping first means any new state after a teardown makes isPlaying follow
        // isReady again.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
        {
            stopping = false;

            switch (playbackState)
            {
                // Only the internal fields change here. No listener or notifyState call reports
                // IDLE.
                case Player.STATE_IDLE:
                {
                    state = PlayerState.STOPPED;
                    isReady = false;
                }
                break;

                // isReady is set while still buffering, so isPlaying already reports true before
                // any audio plays.
                case Player.STATE_BUFFERING:
                {
                    if (listener != null)
                        listener.onStateChanged(PlayerState.BUFFERING);

                    notifyState(state = PlayerState.BUFFERING, null);
                    isReady = true;
                }
                break;

                // Setting shuffle makes getPosition and getDuration report the polled values
                // instead of 0.
                case Player.STATE_READY:
                {
                    shuffle = true;
                    isReady = true;

                    // Resumes a saved position once. For example, lastPosition 42 causes
                    // seekTo(42) and is then set to -1, so a later READY after that seek's
                    // rebuffering does not seek again.
                    if (lastPosition > 0)
                    {
                        seekTo(lastPosition);
                        lastPosition = -1;
                    }

                    // The paused flag picks the outcome. When not paused, PLAYING is reported and
                    // the progress loop starts; when paused, PAUSED is reported and no progress
                    // ticks are scheduled.
                    if (!paused)
                    {
                        if (listener != null)
                            listener.onStateChanged(PlayerState.PLAYING);

                        notifyState(state = PlayerState.PLAYING, null);
                        updateProgress();
                    }

                    else
                    {
                        if (listener != null)
                            listener.onStateChanged(PlayerState.PAUSED);

                        notifyState(PlayerState.PAUSED, null);
                    }

                    // The notification is cancelled when the player is neither playing nor paused.
                    // Otherwise it is refreshed with the item's title put in place of #STREAM# in
                    // the playing template.
                    if (notificationManager != null)
                    {
                        if (items != null && currentIndex < items.size())
                        {
                            if (!isPlaying() && !paused)
                                cancelNotification();

                            else
                            {
                                OnDemandItem item = items.get(currentIndex);
                                notificationManager.update(
                                        notificationIcon,
                                        defaultArtwork,
                                        context.getString(R.string.notification_playing).replace("#STREAM#", item.title),
                                        item.title,
                                        item.description,
                                        isPlaying(), paused);
                            }
                        }
                    }
                }
                break;

                // Picks the next index. With 3 items, index 1 gives 2. Index 2 gives 0 only when
                // repeat is set, and otherwise stays -1.
                case Player.STATE_ENDED:
                {
                    shuffle = false;
                    isReady = false;

                    int newPosition = -1;

                    if (items != null)
                    {
                        if (currentIndex < items.size() - 1)
                            newPosition = currentIndex + 1;

                        else
                        if (repeat &&
                                currentIndex == items.size() - 1)
                            newPosition= 0;

                        // A single item with repeat would compute 0 == currentIndex. That is
                        // turned into -1, so a one-item list completes instead of looping.
                        if (newPosition == currentIndex)
                            newPosition = -1;
                    }

                    // Reports NEXT then STOPPED, tears down the old item and starts the new one.
                    // Because isReady was just cleared, onBeforeStream only does its teardown here
                    // when paused is set or a worker thread is still alive.
                    if (newPosition != -1)
                    {
                        currentIndex = newPosition;
                        notifyState(PlayerState.NEXT, null);
                        notifyState(PlayerState.STOPPED, null);

                        onBeforeStream();
                        registerNoisyReceiver();
                    }

                    else
                    {
                        if (notificationManager != null)
                            notificationManager.cancel(12345678);

                        if (listener != null)
                        {
                            listener.onStateChanged(PlayerState.COMPLETE);
                            listener.onStateChanged(PlayerState.STOPPED);
                        }

                        notifyState(state = PlayerState.COMPLETE, null);
                        notifyState(state = PlayerState.STOPPED, null);
                    }
                }
                break;
            }

            // Runs after every handled state, IDLE included.
            showCurrentItem();
        }
    };

    /**
     * Returns null for a null path. Otherwise the file is opened right away on the calling thread;
     * an open failure is only printed, and the adapter is returned anyway.
     */
    public static DataSourceFactoryAdapter createFileSource(final String filePath)
    {
        if (filePath == null)
            return null;

        final DataSpec dataSpec = new DataSpec(Uri.parse(filePath));
        final FileDataSource fileDataSource = new FileDataSource();
        try
        {
            fileDataSource.open(dataSpec);
        }

        catch (FileDataSource.FileDataSourceException e)
        {
            e.printStackTrace();
        }

        return new DataSourceFactoryAdapter(fileDataSource);
    }

    /**
     * The guard is checked on the caller's thread, and the posted task reads the player on the
     * main looper. Each pass reposts progressRunnable after 1000 ms, so the loop runs until the
     * guard fails or onBeforeStream removes the callback.
     */
    private void updateProgress()
    {
        try
        {
            if (player != null && state == PlayerState.PLAYING && !stopping)
            {
                if (items != null && items.size() > 0)
                {
                    // Rechecks the list because it may change between posting and running; an
                    // out-of-range index ends the loop. For example, position 30000 and duration
                    // 120000 give progressPercent 25, with the product worked out as a long before
                    // the cast. An unknown or zero duration skips reporting and saving but still
                    // reposts, and saved positions are keyed by id, or by hqUrl when id is null.
                    handler2.post(() -> { position = player.getCurrentPosition(); duration = player.getDuration(); if (items == null || currentIndex >= items.size()) return; OnDemandItem item = items.get(currentIndex); if (duration > 0) { Bundle data = new Bundle(); data.putInt("progressPercent", (int) (position * 100 / duration)); data.putInt("progressMs", (int) position); data.putInt("durationMs", (int) duration); notifyState(PlayerState.PROGRESS, data); if (database != null) database.savePosition((int) position, (int) duration, item.id != null ? item.id : item.hqUrl); } handler2.postDelayed(progressRunnable, 1000); });
                }
            }
        }

        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    @Override
    public void onMetadata(Metadata metadata)
    {

    }

    /**
     * The one-second tick of the progress loop. onBeforeStream removes it from handler2 before
     * stopping the player.
     */
    public Runnable progressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            updateProgress();
        }
    };

    /**
     * Shuts playback down fully: it tears down the current item, releases the player on the main
     * looper and sets it to null, drops the locks and the notification, and stops the service.
     * Later calls that need the player skip their work while it is null.
     */
    @Override
    public void onPlay()
    {
        onBeforeStream();

        handler2.post(() -> { if (player != null) { player.release(); player = null; } });

        releaseWakeLocks(false);

        if (notificationManager != null)
            notificationManager.cancel(12345678);

        if (service != null)
            service.stopSelf();
    }

    @Override
    public int getDuration()
    {
        // 0 until READY sets shuffle, and again after an error, ENDED or a teardown. The
        // millisecond value is cast to int.
        return shuffle ? (int) duration : 0;
    }

    @Override
    public int getPosition()
    {
        return shuffle ? (int) position : 0;
    }

    @Override
    public String getUserAgent()
    {
        // Falls back to the JVM's http.agent system property when no agent has been set.
        return userAgent == null ? System.getProperty("http.agent") : userAgent;
    }

    @Override
    public boolean isPlaying()
    {
        // Also true while buffering, because isReady is set in the BUFFERING state.
        return stopping ? false : isReady;
    }

    @Override
    public void onPause()
    {
        if (player != null)
            handler2.post(new StopPlaybackRunnable(this));
    }

    /**
     * Acts as a toggle on paused. When playing it pauses and reports PAUSED; when paused it
     * resumes and reports PLAYING. Both branches refresh the notification with the buffering text.
     */
    @Override
    public void refreshMediaSessionOnNoisy()
    {
        super.refreshMediaSessionOnNoisy();

        if (player != null)
        {
            if (!paused)
            {
                super.refreshMediaSessionState();
                handler2.post(new StopPlaybackRunnable(this));

                if (listener != null)
                    listener.onStateChanged(PlayerState.PAUSED);

                notifyState(state = PlayerState.PAUSED, null);

                // paused is set after the PAUSED report and before the notification update, so the
                // update receives paused as true.
                paused = true;

                if (mediaSessionEnabled)
                    refreshMediaMetadata();

                if (notificationManager != null)
                {
                    if (items != null && currentIndex < items.size())
                    {
                        final OnDemandItem item = items.get(currentIndex);
                        notificationManager.update(
                                notificationIcon,
                                defaultArtwork,
                                context.getString(R.string.notification_buffering),
                                item.title,
                                item.description,
                                isPlaying(), paused);
                    }
                }
            }

            else
            {
                super.refreshMediaSessionOnResume();
                handler2.post(new CompletionRunnable(this, 0));

                // state must be PLAYING before updateProgress, or its guard would skip restarting
                // the progress loop.
                state = PlayerState.PLAYING;
                updateProgress();

                if (listener != null)
                    listener.onStateChanged(PlayerState.PLAYING);

                notifyState(PlayerState.PLAYING, null);

                paused = false;

                if (mediaSessionEnabled)
                    refreshMediaMetadata();

                if (notificationManager != null)
                {
                    if (items != null && currentIndex < items.size())
                    {
                        final OnDemandItem item = items.get(currentIndex);
                        notificationManager.update(
                                notificationIcon,
                                defaultArtwork,
                                context.getString(R.string.notification_buffering),
                                item.title,
                                item.description,
                                isPlaying(), paused);
                    }
                }
            }
        }
    }

    @Override
    public void playPrevious()
    {
        super.playPrevious();
    }

    /**
     * The base class handles the value first. The player seek is then posted only when a player
     * exists.
     */
    @Override
    public void seekTo(final int seconds)
    {
        super.seekTo(seconds);

        if (player != null)
            handler2.post(new SeekRunnable(this, seconds));
    }

    @Override
    public void registerNoisyReceiver()
    {
        // Does nothing when there is no list or the index is out of range.
        if (items == null || currentIndex >= items.size()) return;

        final OnDemandItem item = items.get(currentIndex);

        if (item != null)
        {
            super.registerNoisyReceiver();

            showNotification(
                    item.title,
                    item.description,
                    artwork);

            // Registered here and unregistered in onBeforeStream, inside a try because the
            // receiver may not be registered at that point.
            context.registerReceiver(noisyReceiver, noisyFilter);

            paused = false;

            // Any previous worker is interrupted and replaced, so workerThread refers only to the
            // thread for the newest item.
            if (workerThread != null)
            {
                workerThread.interrupt();
                workerThread = null;
            }

            workerThread = new Thread(new PlaybackRunnable(this, 0, item));
            workerThread.start();
        }
    }

    @Override
    public void onBeforeStream()
    {
        // Nothing to tear down when neither playing, paused nor resolving an item. This also makes
        // repeated stop calls cheap.
        if (!isPlaying() && !paused && workerThread == null)
            return;

        try
        {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // that case is swallowed.
            context.unregisterReceiver(noisyReceiver);
        }

        catch (Exception ex) {}

        isReady = false;

        if (mediaSessionEnabled)
        {
            refreshMediaMetadata();
        }

        releaseWakeLocks(false);

        paused = false;
        shuffle = false;

        if (workerThread != null)
        {
            workerThread.interrupt();
            workerThread = null;
        }

        if (playbackThread != null)
        {
            playbackThread.interrupt();
            playbackThread = null;
        }

        if (player != null)
        {
            // Removing the tick and stopping happen together on the main looper, so no progress
            // update runs after the stop.
            handler2.post(() -> { handler2.removeCallbacks(progressRunnable); player.stop(); });
        }

        // Set after the stop is posted. From here on isPlaying is false until a state change or an
        // error clears it.
        stopping = true;

        if (listener != null)
            listener.onStateChanged(PlayerState.STOPPED);

        notifyState(PlayerState.STOPPED, null);

        releaseWakeLocks(false);
        cancelNotification();
    }

    @Override
    public void onReleased()
    {
        // Detaches playerListener and stops the player without releasing it or setting player to
        // null.
        if (player != null)
            handler2.post(() -> { player.removeListener(playerListener); player.stop(); });
    }

    @Override
    public synchronized void onUrlDecorated(final String url)
    {
        // The address of an item that a later start or a stop has interrupted is dropped.
        if (Thread.currentThread().isInterrupted())
            return;
        // The lookup has finished, so workerThread is cleared. Otherwise a later onBeforeStream
        // would interrupt a thread that has already ended.
        workerThread = null;

        // Uses the item at currentIndex when the address arrives, so the index must still be in
        // range.
        final OnDemandItem item = items.get(currentIndex);

        final List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);

        final OkHttpClient.Builder builder = httpClient.newBuilder();
        builder.protocols(protocols);

        // The local name hides the inherited client, and the rest of this method uses this
        // HTTP/1.1-only copy.
        final OkHttpClient httpClient = builder.build();

        MediaSource mediaSource = null;

        // The HLS choice depends on the item's MIME type together with the address. Other
        // addresses are picked by scheme prefix, and a null address leaves mediaSource null.
        if (url != null && NetworkUtils.isHlsStream(item.mimeType, url))
        {
            final String userAgent = getUserAgent();
            final OkHttpDataSource.Factory dataSourceFactory = new OkHttpDataSource.Factory(
                    httpClient).setUserAgent(
                    userAgent);
            HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
            mediaSource = hlsMediaSourceFactory.createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        }

        else if (url != null)
        {
            DataSource.Factory dataSourceFactory = null;

            // The prefix test also matches https addresses, which then get the OkHttp factory.
            if (url.startsWith("http"))
                dataSourceFactory = createHttpSource();

            else if (url.startsWith("file"))
                dataSourceFactory = createFileSource(url);

            else if (url.startsWith("content"))
            {
                Uri uri = Uri.parse(url);
                DataSpec dataSpec = new DataSpec(uri);

                final Context context2 = context;
                final ContentDataSource assetDataSource = new ContentDataSource(context2);

                // Content addresses are read through the ContentDataSource, wrapped so it can be
                // used as a factory.
                dataSourceFactory = new DataSourceFactoryAdapter(assetDataSource);
            }

            // The extractors detect the container format from the stream bytes, so progressive
            // sources need no MIME type.
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        }

        // When streamUrl is set, startStream runs first, and with pre-roll enabled the method
        // returns before preparing mediaSource.
        if (streamUrl != null)
        {
            startStream();
            if (preRollEnabled) return;
        }

        // Preparation is posted to the main looper with the source built above, which may be null.
        handler2.post(new PrepareRunnable(this, 0, mediaSource));
    }

    /**
     * Builds an HTTP/1.1-only client from the shared client builder, with the current user agent.
     */
    public OkHttpDataSource.Factory createHttpSource()
    {
        final List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);

        final OkHttpClient.Builder builder = httpClient.newBuilder();
        builder.protocols(protocols);

        final OkHttpClient httpClient = builder.build();

        // A new client is built on each call. newBuilder carries over the shared client's other
        // settings and connection pool.
        return new OkHttpDataSource.Factory(
                httpClient).setUserAgent(
                getUserAgent());
    }

    // The flag is not used; both locks are released when held.
    public void releaseWakeLocks(final boolean bool)
    {
        // Releasing a reference-counted lock that is not held throws a RuntimeException, so each
        // lock is checked first. This makes repeated calls harmless.
        if (wakeLock.isHeld())
        {
            wakeLock.release();
        }

        if (wifiLock.isHeld())
        {
            wifiLock.release();
        }
    }

    /**
     * The callbacks on the class from here to the end have empty bodies, so events delivered to
     * this object change no state. The state changes are made in playerListener.
     */
    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands)
    {

    }

    @Override
    public void onEvents(Player player, Player.Events events)
    {

    }

    @Override
    public void onIsLoadingChanged(boolean isLoading)
    {

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying)
    {

    }

    @Override
    public void onLoadingChanged(boolean isLoading)
    {

    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason)
    {

    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata)
    {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
    {

    }

    /**
     * Inside this method the parameter hides the inherited state field.
     */
    @Override
    public void onPlaybackStateChanged(int state)
    {

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason)
    {

    }

    @Override
    public void onPlayerError(PlaybackException error)
    {

    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error)
    {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {

    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason)
    {

    }

    @Override
    public void onPositionDiscontinuity(int reason)
    {

    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason)
    {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode)
    {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
    {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason)
    {

    }

    @Override
    public void onTracksChanged(Tracks tracks)
    {

    }

    /**
     * Volume changes are not reflected in any state, notification or listener call.
     */
    @Override
    public void onVolumeChanged(float volume)
    {

    }
}

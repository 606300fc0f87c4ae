package com.renvolia.framework.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.q1_2;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.FileDataSource;

import com.renvolia.framework.player.StreamingApplication.PlayerState;

import i9.h1_2;
import i9.k1_2;
import i9.p0_2;
import i9.y0_2;
import i9.z0_2;

import j9.n0;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import nb.k0_2;

import okhttp3.Protocol;

import util.NetworkUtils;

import uk.co.freeradio.R;

/**
 * Audio player for on-demand items that drives an ExoPlayer-based player through the fields
 * inherited from OnDemandServiceBinder. Calls that touch the player are posted to handler2, so
 * they run on the main looper and never on the caller's thread.
 */
public final class ExoAudioPlayer extends OnDemandServiceBinder implements ea.d_2, n0, z0_2.d_2
{
    public static final int INITIAL_INDEX = 0;
    public volatile Thread playbackThread;
    public h1_2 player;
    public Handler handler2 = new Handler(Looper.getMainLooper());
    public boolean stopping = false;
    public boolean isReady = false;
    public long position = 0;
    public long duration = 0;

    private static final ArrayList<String> streamBlacklist = new ArrayList<String>();

    public ExoAudioPlayer(final OnDemandService service)
    {
        // A second listener is built here but never registered.
        new z0_2.b_2()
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
            public void onAvailableCommandsChanged(z0_2.a_2 availableCommands)
            {

            }

            @Override
            public void onEvents(z0_2 player, z0_2.c_2 events)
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
            public void onMediaItemTransition(i9.n0 mediaItem, int reason)
            {

            }

            @Override
            public void onMediaMetadataChanged(p0_2 mediaMetadata)
            {

            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason)
            {

            }

            @Override
            public void onPlaybackParametersChanged(y0_2 playbackParameters)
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
            public void onPositionDiscontinuity(z0_2.e_2 oldPosition, z0_2.e_2 newPosition, int reason)
            {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode)
            {

            }

            @Override
            public void onSeekProcessed()
            {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
            {

            }

            @Override
            public void onStaticMetadataChanged(List list)
            {

            }

            @Override
            public void onTimelineChanged(k1_2 timeline, int reason)
            {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, jb.g_2 trackSelections)
            {

            }
        };

        // Player setup is posted to the main looper, so it runs after the constructor and field
        // initialisers have finished.
        handler2.post(new ka.j_2(this, service, 1));
    }

    public z0_2.b_2 playerListener = new z0_2.b_2()
    {
        @Override
        public void onTimelineChanged(k1_2 timeline, int reason)
        {

        }

        @Override
        public void onStaticMetadataChanged(List list)
        {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, jb.g_2 trackSelections)
        {

        }

        @Override
        public void onIsLoadingChanged(boolean isLoading)
        {

        }

        @Override
        public void onAvailableCommandsChanged(z0_2.a_2 availableCommands)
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
        public void onPlayerError(PlaybackException error)
        {
            // On any player error the flags are cleared and the notification with id 12345678 is
            // cancelled. This is the same id used when completing and stopping.
            error.getMessage();

            error.printStackTrace();

            stopping = false;
            shuffle = false;
            isReady = false;

            if (notificationManager != null)
                notificationManager.cancel(12345678);

            releaseWakeLocks(false);

            // state is only set to STOPPED when a listener exists, but notifyState below always
            // reports STOPPED.
            if (listener != null)
            {
                listener.showError("");
                listener.onStateChanged(PlayerState.STOPPED);
                state = PlayerState.STOPPED;
            }

            notifyState(PlayerState.STOPPED, null);
        }

        @Override
        public void onMediaItemTransition(i9.n0 mediaItem, int reason)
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
        public void onPositionDiscontinuity(z0_2.e_2 oldPosition, z0_2.e_2 newPosition, int reason)
        {

        }

        @Override
        public void onPlaybackParametersChanged(y0_2 playbackParameters)
        {

        }

        @Override
        public void onSeekProcessed()
        {

        }

        @Override
        public void onMediaMetadataChanged(p0_2 mediaMetadata)
        {

        }

        @Override
        public void onLoadingChanged(boolean isLoading)
        {

        }

        @Override
        public void onEvents(z0_2 player, z0_2.c_2 events)
        {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
        {
            stopping = false;

            // Every callback first clears stopping. This lets isPlaying() and updateProgress()
            // work again after onBeforeStream() set it during a stop.
            switch (playbackState)
            {
                case z0_2.STATE_IDLE:
                {
                    state = PlayerState.STOPPED;
                    isReady = false;
                }
                break;

                case z0_2.STATE_BUFFERING:
                {
                    if (listener != null)
                        listener.onStateChanged(PlayerState.BUFFERING);

                    // The assignment inside the call updates state and reports it in one step.
                    notifyState(state = PlayerState.BUFFERING, null);
                    isReady = true;
                }
                break;

                case z0_2.STATE_READY:
                {
                    shuffle = true;
                    isReady = true;

                    // A saved resume position is applied once, on the first READY. Resetting it to
                    // -1 stops later READY events, for example after buffering, from jumping back.
                    if (lastPosition > 0)
                    {
                        seekTo(lastPosition);
                        lastPosition = -1;
                    }

                    // READY is reported as PAUSED while paused is set. In that case state is not
                    // reassigned and progress polling is not started.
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

                    if (notificationManager != null)
                    {
                        // Guards against a stale currentIndex after the item list has been
                        // replaced or shortened.
                        if (items != null && currentIndex < items.size())
                        {
                            // With nothing playing and no pause in effect there is nothing to
                            // show, so the notification is removed rather than refreshed.
                            if (!isPlaying() && !paused)
                                cancelNotification();

                            else
                            {
                                OnDemandItem item = items.get(currentIndex);
                                notificationManager.show(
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

                case z0_2.STATE_ENDED:
                {
                    shuffle = false;
                    isReady = false;

                    // Works out the next item to play, or -1 to stop. With 3 items, index 0 goes
                    // to 1 and index 2 goes to 0 only when repeat is set. With a single item and
                    // repeat, 0 maps to 0, which equals currentIndex, so it becomes -1 and
                    // playback completes instead of looping.
                    int newPosition = -1;

                    if (items != null)
                    {
                        if (currentIndex < items.size() - 1)
                            newPosition = currentIndex + 1;

                        else
                        if (repeat &&
                                currentIndex == items.size() - 1)
                            newPosition= 0;

                        if (newPosition == currentIndex)
                            newPosition = -1;
                    }

                    // The order matters here. NEXT and STOPPED are reported first, then
                    // onBeforeStream() tears down the current stream, and only then does
                    // registerNoisyReceiver() start loading the item at the new currentIndex.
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

                        // Listeners get COMPLETE before STOPPED, and state ends as STOPPED because
                        // the second notifyState assignment wins.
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

            showCurrentItem();
        }
    };

    public static nj.x_2 createFileSource(final String filePath)
    {
        // A null path gives a null factory, not an exception.
        if (filePath == null)
            return null;

        final lb.i_2 dataSpec = new lb.i_2(Uri.parse(filePath));
        final FileDataSource fileDataSource = new FileDataSource();
        try
        {
            // The file is opened right away. An open failure is only printed, and the wrapper is
            // still returned around the unopened source.
            fileDataSource.a(dataSpec);
        }

        catch (FileDataSource.FileDataSourceException e)
        {
            e.printStackTrace();
        }

        return new nj.x_2(fileDataSource);
    }

    private void updateProgress()
    {
        try
        {
            // Progress is polled only while actually playing with a non-empty list. Any exception
            // is swallowed, so a failed tick just ends polling.
            if (player != null && state == PlayerState.PLAYING && !stopping)
            {
                if (items != null && items.size() > 0)
                {
                    handler2.post(new sa.l_2(this, 1));
                }
            }
        }

        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    public Runnable progressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            updateProgress();
        }
    };

    @Override
    public void onPlay()
    {
        onBeforeStream();

        // The stop work is posted to the main thread after onBeforeStream() has torn down the
        // current stream. The service is then stopped, so onPlay ends the session.
        handler2.post(new k4.b_2(this, 1));

        releaseWakeLocks(false);

        if (notificationManager != null)
            notificationManager.cancel(12345678);

        if (service != null)
            service.stopSelf();
    }

    @Override
    public int getDuration()
    {
        // Duration and position read as 0 until the player has reached READY, and again after an
        // error, the end of an item or a stop.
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
        // Falls back to the system "http.agent" property when no user agent is set.
        return userAgent == null ? System.getProperty("http.agent") : userAgent;
    }

    @Override
    public boolean isPlaying()
    {
        // A stop in progress overrides isReady, so playback reads as not playing from the start of
        // teardown.
        return stopping ? false : isReady;
    }

    @Override
    public void onPause()
    {
        if (player != null)
            handler2.post(new l4.p_2(this, 2));
    }

    @Override
    public void refreshMediaSessionOnNoisy()
    {
        super.refreshMediaSessionOnNoisy();

        if (player != null)
        {
            // Acts as a toggle. When not paused, playback is paused; otherwise it is resumed.
            // paused is flipped only after listeners are notified, so isPlaying() and paused
            // passed to the notification reflect the new state.
            if (!paused)
            {
                super.refreshMediaSessionState();
                handler2.post(new nj.u(this));

                if (listener != null)
                    listener.onStateChanged(PlayerState.PAUSED);

                notifyState(state = PlayerState.PAUSED, null);

                paused = true;

                if (notificationsEnabled)
                    refreshMediaMetadata();

                if (notificationManager != null)
                {
                    if (items != null && currentIndex < items.size())
                    {
                        final OnDemandItem item = items.get(currentIndex);
                        // Both branches show the notification_buffering text, together with the
                        // item's title and description.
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
                handler2.post(new nj.s_2(this, 0));

                // state must be PLAYING before updateProgress(), because updateProgress() only
                // schedules work in that state.
                state = PlayerState.PLAYING;
                updateProgress();

                if (listener != null)
                    listener.onStateChanged(PlayerState.PLAYING);

                notifyState(PlayerState.PLAYING, null);

                paused = false;

                if (notificationsEnabled)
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

    @Override
    public void seekTo(final int seconds)
    {
        super.seekTo(seconds);

        // The base class records the seek first. The player seek is then posted to the main thread
        // and skipped when no player exists.
        if (player != null)
            handler2.post(new nj.v_2(this, seconds));
    }

    @Override
    public void registerNoisyReceiver()
    {
        // Silently does nothing when there is no current item.
        if (items == null || currentIndex >= items.size()) return;

        final OnDemandItem item = items.get(currentIndex);

        if (item != null)
        {
            super.registerNoisyReceiver();

            showNotification(
                    item.title,
                    item.description,
                    artwork);

            // Paired with the unregisterReceiver in onBeforeStream(). Each start registers the
            // receiver again after a stop has removed it.
            context.registerReceiver(noisyReceiver, noisyFilter);

            paused = false;

            // Any previous loader is interrupted first, so only one worker thread prepares an item
            // at a time.
            if (workerThread != null)
            {
                workerThread.interrupt();
                workerThread = null;
            }

            // The item is resolved on a background thread, which keeps the caller's thread free.
            new Thread(new nj.r(this, 0, item)).start();
        }
    }

    @Override
    public void onBeforeStream()
    {
        // Nothing to tear down when neither playing nor paused. This also makes repeated stop
        // calls cheap.
        if (!isPlaying() && !paused)
            return;

        try
        {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. That is expected whenever a stop follows a stop, so the exception is
            // ignored.
            context.unregisterReceiver(noisyReceiver);
        }

        catch (Exception ex) {}

        isReady = false;

        if (notificationsEnabled)
        {
            refreshMediaMetadata();
        }

        // Wake and Wi-Fi locks are released both before and after the teardown. Releasing is
        // guarded by isHeld(), so the second call is harmless.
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
            handler2.post(new k4.p_2(this, 1));
        }

        // Set after the player release is posted, so isPlaying() reports false and
        // updateProgress() stops rescheduling. A later player state callback clears it again.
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
        if (player != null)
            handler2.post(new q1_2(this, 3));
    }

    @Override
    public synchronized void onUrlDecorated(final String url)
    {
        // Precondition: items is non-null and currentIndex is inside it. Unlike the other methods,
        // there is no bounds check here.
        final OnDemandItem item = items.get(currentIndex);

        final List<Protocol> protocols = new ArrayList<>();
        // The client is limited to HTTP/1.1. The same setup is repeated in createHttpSource().
        protocols.add(Protocol.HTTP_1_1);

        final fo.s_2.a_2 builder = logger.b();
        builder.b(protocols);

        final fo.s_2 httpClient = new fo.s_2(builder);

        Object mediaSource = null;

        // HLS is chosen from both the item's MIME type and the URL. Every other URL goes through
        // the progressive source below.
        if (url != null && NetworkUtils.isHlsStream(item.mimeType, url))
        {
            final String userAgent = getUserAgent();
            final nj.h_2 dataSourceFactory = new nj.h_2(
                    httpClient,
                    userAgent,
                    null);
            HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
            mediaSource = hlsMediaSourceFactory.b(Uri.parse(url));
        }

        else if (url != null)
        {
            com.google.android.exoplayer2.upstream.a_2.a_3 dataSourceFactory = null;

            // A prefix test, so "https" also matches "http". A URL with any other scheme leaves
            // dataSourceFactory null.
            if (url.startsWith("http"))
                dataSourceFactory = createHttpSource();

            else if (url.startsWith("file"))
                dataSourceFactory = createFileSource(url);

            else if (url.startsWith("content"))
            {
                Uri uri = Uri.parse(url);
                lb.i_2 dataSpec = new lb.i_2(uri);

                final Context context2 = context;
                final nj.d_2 assetDataSource = new nj.d_2(context2, dataSpec);

                dataSourceFactory = new nj.w_2(assetDataSource);
            }

            nj.a_2 extractorsFactory = new nj.a_2();

            i9.q_2 factory = new i9.q_2(extractorsFactory, 2);
            // Lock guarding the DRM session manager creation
            Object drmHttpDataSourceFactory = new Object();
            com.google.android.exoplayer2.upstream.f_2 loadErrorHandlingPolicy = new com.google.android.exoplayer2.upstream.f_2();

            i9.n0.b_2 mediaItemBuilder = new i9.n0.b_2();
            mediaItemBuilder.b = Uri.parse(url);
            i9.n0 mediaItem = mediaItemBuilder.a();

            Object tag = mediaItem.b.h;
            i9.n0.d_2 drmConfiguration = mediaItem.b.c;
            com.google.android.exoplayer2.drm.c_2 drmSessionManager;
            // With no DRM configuration, or when k0_2.a_5 is below 18, the shared instance c_2.a
            // is used. When a configuration is present but k0_2.a(drmConfiguration, null) is true,
            // defaultDrmSessionManager stays null and requireNonNull throws a
            // NullPointerException.
            if (drmConfiguration == null || k0_2.a_5 < 18) {
                drmSessionManager = com.google.android.exoplayer2.drm.c_2.a;
            } else {
                synchronized (drmHttpDataSourceFactory) {
                    DefaultDrmSessionManager defaultDrmSessionManager = null;
                    if (!k0_2.a(drmConfiguration, null)) {
                        defaultDrmSessionManager = com.google.android.exoplayer2.drm.a_2.a(drmConfiguration);
                    }
                    Objects.requireNonNull(defaultDrmSessionManager);
                    drmSessionManager = defaultDrmSessionManager;
                }
            }

            // 1024 * 1024 = 1,048,576 bytes, that is 1 MiB between continue-loading checks.
            int continueLoadingCheckIntervalBytes = 1024 * 1024;

            mediaSource = new com.google.android.exoplayer2.source.o_2(
                    mediaItem,
                    dataSourceFactory,
                    factory,
                    drmSessionManager,
                    loadErrorHandlingPolicy,
                    continueLoadingCheckIntervalBytes);
        }

        // startStream() runs whenever streamUrl is set. When pre-roll is enabled the method
        // returns here, so the media source built above is not handed to the player on this call.
        if (streamUrl != null)
        {
            startStream();
            if (preRollEnabled) return;
        }

        handler2.post(new nj.t_2(this, 0, mediaSource));
    }

    /**
     * Builds an HTTP/1.1-only client from the shared logger builder, with the current user agent.
     */
    public nj.h_2 createHttpSource()
    {
        final List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);

        final fo.s_2.a_2 builder = logger.b();
        builder.b(protocols);

        final fo.s_2 httpClient = new fo.s_2(builder);

        return new nj.h_2(
                httpClient,
                getUserAgent(),
                null);
    }

    // The flag is not used; both locks are released when held.
    public void releaseWakeLocks(final boolean bool)
    {
        if (wakeLock.isHeld())
        {
            wakeLock.release();
        }

        if (wifiLock.isHeld())
        {
            wifiLock.release();
        }
    }

    @Override
    public void A()
    {

    }

    @Override
    public void B(n0.a_2 eventTime)
    {

    }

    @Override
    public void B0(n0.a_2 eventTime, PlaybackException error)
    {

    }

    @Override
    public void C()
    {

    }

    @Override
    public void C0()
    {

    }

    @Override
    public void D(n0.a_2 eventTime, boolean shuffleModeEnabled)
    {

    }

    @Override
    public void D0(n0.a_2 eventTime, boolean enabled)
    {

    }

    @Override
    public void E(n0.a_2 eventTime, Format format)
    {

    }

    @Override
    public void E0()
    {

    }

    @Override
    public void F(n0.a_2 eventTime)
    {

    }

    @Override
    public void A0()
    {

    }

    @Override
    public void G(List list)
    {

    }

    @Override
    public void H(n0.a_2 eventTime, boolean isPlaying)
    {

    }

    @Override
    public void I(n0.a_2 eventTime, int droppedFrames)
    {

    }

    @Override
    public void J(n0.a_2 eventTime, ma.h_2 mediaLoadData)
    {

    }

    @Override
    public void K()
    {

    }

    @Override
    public void L(n0.a_2 eventTime)
    {

    }

    @Override
    public void M()
    {

    }

    @Override
    public void N(n0.a_2 eventTime, int droppedFrames)
    {

    }

    @Override
    public void O()
    {

    }

    @Override
    public void P(int w, int h)
    {

    }

    @Override
    public void Q()
    {

    }

    @Override
    public void R(n0.a_2 eventTime, int repeatMode)
    {

    }

    @Override
    public void S()
    {

    }

    @Override
    public void T(n0.a_2 eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs)
    {

    }

    @Override
    public void U()
    {

    }

    @Override
    public void V(n0.a_2 eventTime)
    {

    }

    @Override
    public void W()
    {

    }

    @Override
    public void X()
    {

    }

    @Override
    public void Y(n0.a_2 eventTime, boolean playWhenReady, int playbackState)
    {

    }

    @Override
    public void Z(n0.a_2 eventTime)
    {

    }

    @Override
    public void a(ob.r videoSize)
    {

    }

    @Override
    public void a0(n0.a_2 eventTime, int videoWidth, int videoHeight)
    {

    }

    @Override
    public void b(boolean cues)
    {

    }

    @Override
    public void b0(n0.a_2 eventTime, int bitrateEstimate)
    {

    }

    @Override
    public void c0(n0.a_2 eventTime, Format videoFormat)
    {

    }

    @Override
    public void d(int reason, z0_2.e_2 oldPosition, z0_2.e_2 newPosition, n0.a_2 eventTime)
    {

    }

    @Override
    public void e(n0.a_2 eventTime, Metadata metadata)
    {

    }

    @Override
    public void e0(int width, int height)
    {

    }

    @Override
    public void f(n0.a_2 eventTime, ma.g_2 loadEventInfo, ma.h_2 mediaLoadData)
    {

    }

    @Override
    public void f0(n0.a_2 eventTime, float volume)
    {

    }

    @Override
    public void g(int width, n0.a_2 eventTime)
    {

    }

    @Override
    public void h()
    {

    }

    @Override
    public void h0(n0.a_2 eventTime, ob.r videoSize)
    {

    }

    @Override
    public void i()
    {

    }

    @Override
    public void i0(n0.a_2 eventTime, jb.g_2 trackSelections)
    {

    }

    @Override
    public void j(n0.a_2 eventTime, k9.d_2 decoderCounters)
    {

    }

    @Override
    public void j0()
    {

    }

    @Override
    public void k(n0.a_2 eventTime, ma.g_2 loadEventInfo, ma.h_2 mediaLoadData, IOException error)
    {

    }

    @Override
    public void k0(n0.a_2 eventTime, String decoderName)
    {

    }

    @Override
    public void l()
    {

    }

    @Override
    public void l0(n0.a_2 eventTime, y0_2 playbackParameters)
    {

    }

    @Override
    public void m(n0.a_2 eventTime, int playbackSuppressionReason)
    {

    }

    @Override
    public void m0()
    {

    }

    @Override
    public void n(n0.a_2 eventTime, String decoderName)
    {

    }

    @Override
    public void n0()
    {

    }

    @Override
    public void o(n0.a_2 eventTime, ma.g_2 loadEventInfo, ma.h_2 mediaLoadData)
    {

    }

    @Override
    public void o0(n0.a_2 eventTime, Object output)
    {

    }

    @Override
    public void onAvailableCommandsChanged(z0_2.a_2 availableCommands)
    {

    }

    @Override
    public void onEvents(z0_2 player, z0_2.c_2 events)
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
    public void onMediaItemTransition(i9.n0 mediaItem, int reason)
    {

    }

    @Override
    public void onMediaMetadataChanged(p0_2 mediaMetadata)
    {

    }

    @Override
    public void onPlaybackParametersChanged(y0_2 playbackParameters)
    {

    }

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
    public void onPositionDiscontinuity(z0_2.e_2 oldPosition, z0_2.e_2 newPosition, int reason)
    {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode)
    {

    }

    @Override
    public void onSeekProcessed()
    {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
    {

    }

    @Override
    public void onStaticMetadataChanged(List metadataList)
    {

    }

    @Override
    public void onTimelineChanged(k1_2 timeline, int reason)
    {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, jb.g_2 trackSelections)
    {

    }

    @Override
    public void onVolumeChanged(float volume)
    {

    }

    @Override
    public void p(n0.a_2 eventTime)
    {

    }

    @Override
    public void p0()
    {

    }

    @Override
    public void q(Metadata metadata)
    {

    }

    @Override
    public void q0(n0.a_2 eventTime, String decoderName)
    {

    }

    @Override
    public void r()
    {

    }

    @Override
    public void r0(n0.a_2 eventTime, boolean videoEnabled)
    {

    }

    @Override
    public void s(n0.a_2 eventTime, ma.g_2 loadEventInfo, ma.h_2 mediaLoadData)
    {

    }

    @Override
    public void s0()
    {

    }

    @Override
    public void t(k9.d_2 decoderCounters)
    {

    }

    @Override
    public void t0()
    {

    }

    @Override
    public void u(n0.a_2 eventTime, String decoderName)
    {

    }

    @Override
    public void u0()
    {

    }

    @Override
    public void v(n0.a_2 eventTime, Exception error)
    {

    }

    @Override
    public void v0(n0.a_2 eventTime)
    {

    }

    @Override
    public void w(n0.a_2 eventTime, int audioSessionId)
    {

    }

    @Override
    public void w0()
    {

    }

    @Override
    public void x()
    {

    }

    @Override
    public void x0()
    {

    }

    @Override
    public void y(n0.a_2 eventTime)
    {

    }

    @Override
    public void y0(n0.a_2 eventTime, ma.h_2 mediaLoadData)
    {

    }

    @Override
    public void z()
    {

    }

    @Override
    public void z0()
    {

    }
}

/*
 * Drives an ExoPlayer instance for a streaming service and turns its callbacks into the service's
 * state reports, notifications and listener events. The constructor builds the track selector,
 * renderers factory and bandwidth meter and posts a StreamingPrepareTask that creates the player.
 * onBufferStall resolves the active URL on a worker thread, builds an HLS or progressive source
 * and posts a PlayerPrepareTask. Each call made here on exoPlayer is posted to mainHandler, so the
 * player is touched on the main thread. Flags such as playbackActive, stopping2 and live are
 * written both from player callbacks and from those posted runnables. Player states become
 * BUFFERING, PLAYING or STOPPED through callback and dispatchEvent, and metadata frames become
 * timestamped strings queued for dispatch.
 */
package com.renvolia.framework.player;

import com.google.android.exoplayer2.MediaItem;
import notification.NotificationController;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.metadata.id3.UrlLinkFrame;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import app.player.media.AudioEventListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.common.collect.ImmutableList;



import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import playout.HostTime;


import app.player.media.PlayerPrepareTask;
import app.player.media.StreamingPrepareTask;

import util.NetworkUtils;

import uk.co.freeradio.R;

/**
 * A `StreamingServiceBinder` that plays and controls streaming content using
 * ExoPlayer.
 */
public final class PlayerServiceBinder extends StreamingServiceBinder implements Player.Listener, MetadataOutput, AnalyticsListener {

    /**
     * Initialises play services
     *
     * @param service the service to be bound
     */
    public PlayerServiceBinder(final StreamingService service) {
        super();
        // The adaptive factory lets the track selector switch between stream variants using the
        // bandwidth meter's estimates.
        final AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        final DefaultTrackSelector trackSelector = new DefaultTrackSelector(service, trackSelectionFactory);
        final DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(service);
        // With extension mode ON, extension renderers are used when they are present, but the
        // built-in renderers keep priority over them.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        // A null service gives a null application context here, although the two factories above
        // were already handed the service itself.
        final Context applicationContext = service == null ? null : service.getApplicationContext();

        // The initial bitrate estimates come from the network country (or the device locale),
        // with a 2000 sample sliding window.
        final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(applicationContext).build();

        // Create the current ExoPlayer instance
        mainHandler.post(
                new StreamingPrepareTask(
                        this,
                        service,
                        renderersFactory,
                        trackSelector,
                        bandwidthMeter
                )
        );
    }

    public static final int defaultState = 0;
    /**
     * Null until the prepare task runs, and set back to null by the runnable that shutdown posts.
     */
    public SimpleExoPlayer exoPlayer;
    /**
     * Set by stopPlayback and cleared by onBufferStall, onPlayerError and every
     * onPlayerStateChanged call; while it is true, isActive reports false whatever playbackActive
     * holds.
     */
    public boolean stopping2 = false;
    /**
     * Bound to the main looper; all player calls in this class are posted through it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean playbackActive = false;
    /**
     * Wall-clock milliseconds of the last non-empty timeline change, carried in the AudioEvent
     * sent from onTimelineChanged.
     */
    public long timestamp = 0L;
    /**
     * Taken from the current timeline window; getAudioType needs both live and seekable to be true
     * to report LIVE_SEEKABLE, and onTimelineChanged resets seekable to false.
     */
    public boolean live = false;
    public boolean seekable = false;
    public boolean auxiliaryFlag = false;
    public boolean secondaryFlag = false;
    public boolean retryPending = false;
    /**
     * 1.0 is full volume; sendMute stores 0 and sendUnmute stores 1, each inside the same runnable
     * that changes the player volume.
     */
    public float streamVolume = 1.f;

    /**
     * The volume the stream plays at, kept beside the player's own volume.
     */
    public final void setStreamVolumeValue(final float volume) {
        // Stored as given, with no clamping to the 0 to 1 range.
        streamVolume = volume;
    }

    /**
     * Hands an event to every listener, whatever the last state was.
     */
    public final void sendTeedEvents(final AudioEvent event) {
        // Listeners are called in iteration order on the caller's thread, with no filtering by
        // event type or previous state.
        for (AudioEventListener listener : listeners) {
            listener.audioEventReceived(event);
        }
    }

    /**
     * Reports completed loads with their URI and response headers
     */
    public MediaSourceEventListener mediaSourceEventListener = new MediaSourceEventListener() {
        // Called once for each finished load, which for a segmented stream means once per segment,
        // so LOAD_COMPLETED can fire repeatedly.
        @Override
        public final void onLoadCompleted(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId,
                final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
            try {
                // The response headers are copied into a HashMap so the Bundle receives a
                // Serializable container rather than the loader's map.
                final HashMap headers = new HashMap<>();
                headers.putAll(loadEventInfo.responseHeaders);
                final Bundle bundle = new Bundle();
                bundle.putSerializable("uri", loadEventInfo.uri.toString());
                bundle.putSerializable("headers", headers);
                // Any exception while building the bundle or dispatching is swallowed, so it does
                // not propagate into the player's load callback.
                dispatchEvent(StreamingApplication.PlayerState.LOAD_COMPLETED, bundle);
            } catch (final Exception loadEx) {
            }
        }
    };

    /**
     * Called every time a new frame of metadata is available
     *
     * @param metadata the list of metadata entries in the media stream at the
     *                 current time
     */
    @Override
    public final void onMetadata(final Metadata metadata) {
        // Entries of any type other than the four handled below are skipped without a trace.
        for (int i = 0; i < metadata.length(); i++) {
            final Metadata.Entry metaDataEntry = metadata.get(i);
            String metaDataEntryDescription;
            if (metaDataEntry instanceof IcyInfo) {
                // The bracketed decimal list is a fallback kept only if the decoding below throws;
                // the US-ASCII decoding replaces bytes it cannot map rather than failing.
                metaDataEntryDescription = Arrays.toString(((IcyInfo) metaDataEntry).rawMetadata);
                try {
                    metaDataEntryDescription = new String(((IcyInfo) metaDataEntry).rawMetadata, StandardCharsets.US_ASCII);
                } catch (final Exception icyEx) {
                    icyEx.getMessage();
                }
                addMetadataEntry(metaDataEntryDescription);
            } else if (metaDataEntry instanceof TextInformationFrame) {
                final TextInformationFrame textInformationFrame = (TextInformationFrame) metaDataEntry;
                if (textInformationFrame != null) {
                    // For an entry with id "TIT2" and value "Song" this builds
                    // "id:TIT2,value:Song".
                    metaDataEntryDescription = "id:" + textInformationFrame.id + ",value:" + textInformationFrame.value;
                    textInformationFrame.toString();
                    addMetadataEntry(metaDataEntryDescription);
                }
            } else if (metaDataEntry instanceof CommentFrame) {
                final CommentFrame commentFrame = (CommentFrame) metaDataEntry;
                if (commentFrame != null) {
                    metaDataEntryDescription = "id:" + commentFrame.id + ",value:" + commentFrame.text;
                    commentFrame.toString();
                    addMetadataEntry(metaDataEntryDescription);
                }
            } else if (metaDataEntry instanceof UrlLinkFrame) {
                final UrlLinkFrame urlLinkFrame = (UrlLinkFrame) metaDataEntry;
                if (urlLinkFrame != null) {
                    // URL frames add the url as a third field, giving "id:...,value:...,url:...".
                    metaDataEntryDescription = "id:" + urlLinkFrame.id + ",value:" + urlLinkFrame.description + ",url:" + urlLinkFrame.url;
                    urlLinkFrame.toString();
                    addMetadataEntry(metaDataEntryDescription);
                }
            }
        }
    }

    /**
     * Queues a metadata entry for dispatch
     *
     * @param entry the metadata entry description
     */
    public final void addMetadataEntry(final String entry) {
        // Entries are dropped entirely when no callback is set, so nothing is queued for later.
        if (callback != null) {
            // Each entry is paired with the wall-clock time in milliseconds at which it arrived.
            metadataQueue.add(new HostTime(entry, new Date().getTime()));
            if (isActive()) {
                // A zero delay still posts, so the dispatcher runs after the current message on
                // the handler's looper; while inactive, entries wait until the READY branch of
                // onPlayerStateChanged calls dispatchQueuedMetadata, or until stopPlayback clears
                // them.
                handler.postDelayed(metadataDispatcher, 0L);
            }
        }
    }

    /**
     * Called when the timeline changes
     *
     * @param timeline the timeline
     */
    @Override
    public final void onTimelineChanged(final Timeline timeline, final int reason) {
        // An empty timeline, such as the one seen after stop, sends no event.
        if (exoPlayer != null && !timeline.isEmpty()) {
            // Posted so the reads from exoPlayer happen on the main thread.
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            timestamp = System.currentTimeMillis();
                            // Live status is read from the window at the player's current item
                            // index.
                            live = timeline.getWindow(exoPlayer.getCurrentMediaItemIndex(), new Timeline.Window()).isLive();
                            seekable = false;
                            // The title is "" when null, "noID" when empty, and trimmed otherwise;
                            // since the trim comes after the length check, a title of three spaces
                            // becomes "" rather than "noID".
                            sendTeedEvents(
                                    new AudioEvent(
                                            AudioEvent.AudioType.LIVE,
                                            timestamp,
                                            (songTitle == null ? "" : (songTitle.length() < 1 ? "noID" : songTitle.trim())),
                                            "",
                                            songArtist,
                                            getActiveUrl(),
                                            currentSubtitle
                                    )
                            );
                        }
                    }
            );
        }
    }

    @Override
    public final void onPlaybackParametersChanged(final PlaybackParameters playbackParameters) {
        playbackParameters.toString();
    }

    /**
     * Sets a playback source
     *
     * @param streamURL       stream URL
     * @param backupStreamURL backup stream URL
     * @param stationID       station ID
     * @param stationName     String name of station
     * @param autoStart       flag passed on to the base implementation
     */
    @Override
    public final void setSource(final String streamURL, final String backupStreamURL, final String stationID, final String stationName, final boolean autoStart) {
        // Passes every argument to the base implementation unchanged.
        super.setSource(streamURL, backupStreamURL, stationID, stationName, autoStart);
    }

    /**
     * Starts playback on a worker thread
     */
    public final void play() {
        synchronized (this) {
            // Does nothing while a worker thread exists or after shutdown has cleared context.
            if (workerThread == null && context != null) {
                // The flag is set before the player actually starts, so isActive turns true at
                // once unless stopping2 is set.
                playbackActive = true;
                keepAlive = false;
                // The new thread only posts to the main handler, so the play call itself still
                // runs on the main thread.
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                mainHandler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (exoPlayer != null) {
                                                    exoPlayer.play();
                                                }
                                            }
                                        }
                                );
                            }
                        }
                ).start();
            }
        }
    }

    /**
     * Stops playback
     */
    @Override
    public final void stopPlayback() {
        // Queued metadata and the pending dispatcher are removed so no metadata is delivered after
        // the stop.
        super.stopPlayback();
        metadataQueue.clear();
        handler.removeCallbacks(metadataDispatcher);
        keepAlive = false;
        playbackActive = false;
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        try {
            if (exoPlayer != null) {
                // The stop is posted, so STOPPED is reported below before the player has actually
                // stopped.
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                exoPlayer.stop();
                            }
                        }
                );
            }
        } catch (final Exception playEx) {
        }
        // Keeps isActive false until onBufferStall, onPlayerError or the next player state change
        // clears the flag.
        stopping2 = true;
        if (callback != null) {
            callback.onStateChanged(StreamingApplication.PlayerState.STOPPED);
        }
        dispatchEvent(StreamingApplication.PlayerState.STOPPED, null);
        // Wake locks are released last, after the STOPPED reports.
        setWakeLocksHeld(false);
    }

    /**
     * Releases playback resources
     */
    @Override
    public final void shutdown() {
        if (notifier != null) {
            ((NotificationController) notifier).cancel(12345678);
        }
        // Clearing notifier and, below, context turns later calls to play, onBufferStall and
        // onUrlDecorationFailed into no-ops.
        notifier = null;
        if (service != null) {
            service.stopSelf();
        }
        notificationArt = null;
        // Release play service objects
        audioManager = null;
        context = null;
        if (exoPlayer != null) {
            // The release is posted, so exoPlayer becomes null only when the runnable runs on the
            // main thread.
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            exoPlayer.release();
                            exoPlayer = null;
                        }
                    }
            );
        }
        // Cancelling the resume timer stops a pending scheduled restart from firing after
        // shutdown.
        cancelResumeTimer();
        setWakeLocksHeld(false);
    }

    /**
     * Returns whether playback is active
     *
     * @return playback active
     */
    @Override
    public final boolean isActive() {
        // stopping2 overrides playbackActive, so a stop requested before the player reports its
        // new state still reads as inactive.
        if (stopping2) {
            return false;
        }
        return playbackActive;
    }

    /**
     * Returns the start time
     *
     * @return start time
     */
    @Override
    public final long getStartTime() {
        // Always zero for these streams, whatever the playback history.
        return 0L;
    }

    /**
     * Returns the audio type, seekable only for a seekable live stream
     *
     * @return audio type
     */
    @Override
    public final AudioEvent.AudioType getAudioType() {
        if (live && seekable) {
            return AudioEvent.AudioType.LIVE_SEEKABLE;
        }
        return AudioEvent.AudioType.LIVE;
    }

    /**
     * Sends a mute command to the player
     */
    @SuppressWarnings("unused")
    @Override
    public final void sendMute() {
        // The base mute runs first; the player volume and streamVolume are then set together on
        // the main thread so they stay in step.
        super.sendMute();
        if (exoPlayer != null) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            exoPlayer.setVolume(0.f);
                            setStreamVolumeValue(0.f);
                        }
                    }
            );
        }
    }

    /**
     * Sends an unmute command to the player
     */
    @SuppressWarnings("unused")
    @Override
    public final void sendUnmute() {
        // Mirrors sendMute, restoring full volume 1.0 rather than any earlier level.
        super.sendUnmute();
        if (exoPlayer != null) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            exoPlayer.setVolume(1.f);
                            setStreamVolumeValue(1.f);
                        }
                    }
            );
        }
    }

    /**
     * Request has been made by the system to start playback
     */
    @Override
    public final void onStarted() {
        // Only posts play; unlike play(), no flags are changed here.
        if (exoPlayer != null) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            exoPlayer.play();
                        }
                    }
            );
        }
    }

    /**
     * Starts the stream: the active URL is resolved (playlist entries included) on a worker
     * thread, an HLS or progressive (ICY) source is built for it and handed to the player on the
     * main thread, and buffering is reported.
     */
    @Override
    public final void onBufferStall() {
        // After shutdown context is null, so a stall then triggers nothing.
        if (context == null) {
            return;
        }
        stopping2 = false;
        keepAlive = false;
        // The URL is read on the calling thread before the worker starts, so a later source change
        // does not alter this attempt.
        final String activeUrl = getActiveUrl();
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Resolution runs off the calling thread; a null result stops playback,
                        // and stopPlayback is posted to the main thread.
                        final String url = resolvePlaylistEntry(playlistIndex, activeUrl, true);
                        if (url == null) {
                            mainHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            stopPlayback();
                                        }
                                    }
                            );
                            return;
                        }
                        // Every request carries the user agent, plus the extra request properties
                        // when headers is set.
                        final DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(getUserAgent());
                        if (headers != null) {
                            dataSourceFactory.setDefaultRequestProperties(headers);
                        }
                        // NetworkUtils decides from currentSubtitle and the URL whether to build
                        // an HLS source; anything else is treated as a progressive stream.
                        final BaseMediaSource mediaSource = NetworkUtils.isHlsStream(currentSubtitle, url)
                                ? new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(url))
                                : new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(url));
                        // The source is handed to the player on the main thread.
                        mainHandler.post(new PlayerPrepareTask(PlayerServiceBinder.this, mediaSource));
                    }
                }
        ).start();
        // The notification, BUFFERING state and wake locks are set immediately, before the worker
        // has finished resolving or preparing the source.
        if (notifier != null) {
            notifier.update(notificationIcon, notificationArt, context.getString(R.string.notification_connecting), songTitle, songArtist, isActive(), false);
        }
        if (callback != null) {
            callback.onStateChanged(StreamingApplication.PlayerState.BUFFERING);
        }
        dispatchEvent(StreamingApplication.PlayerState.BUFFERING, null);
        setWakeLocksHeld(true);
    }

    /**
     * Connects to the given stream URL on a worker thread and reports
     * buffering
     *
     * @param streamURL stream URL
     */
    @Override
    public final synchronized void onUrlDecorationFailed(final String streamURL) {
        // Uses the same guard as play, but it does not set playbackActive; it only posts play and
        // reports BUFFERING with wake locks held.
        if (workerThread == null && context != null) {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            mainHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (exoPlayer != null) {
                                                exoPlayer.play();
                                            }
                                        }
                                    }
                            );
                        }
                    }
            ).start();
            if (notifier != null) {
                ((NotificationController) notifier).update(notificationIcon, notificationArt, context.getString(R.string.notification_connecting), songTitle, songArtist, isActive(), false);
            }
            if (callback != null) {
                callback.onStateChanged(StreamingApplication.PlayerState.BUFFERING);
            }
            dispatchEvent(StreamingApplication.PlayerState.BUFFERING, null);
            setWakeLocksHeld(true);
        }
    }

    /**
     * Callbacks from here to onVolumeChanged are empty; state is handled in onPlayerStateChanged,
     * onPlayerError, onTimelineChanged and onMetadata.
     */
    @Override
    public final void onAvailableCommandsChanged(final Player.Commands availableCommands) {
        // NOOP
    }

    @Override
    public final void onEvents(final Player player, final Player.Events events) {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onIsLoadingChanged(final boolean isLoading) {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onIsPlayingChanged(final boolean isPlaying) {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onLoadingChanged(final boolean isLoading) {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onMediaItemTransition(final MediaItem mediaItem, final int reason) {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onMediaMetadataChanged(final MediaMetadata mediaMetadata) {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onPlayWhenReadyChanged(final boolean playWhenReady, final int reason) {
        // NOOP
    }

    /**
     * Left empty because the playWhenReady-and-state callback further below carries the state
     * switch.
     */
    @Override
    public final void onPlaybackStateChanged(final int state) {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onPlaybackSuppressionReasonChanged(final int playbackSuppressionReason) {
        // NOOP
    }

    /**
     * Errors are acted on in onPlayerError, not here.
     */
    @SuppressWarnings("unused")
    @Override
    public final void onPlayerErrorChanged(final PlaybackException playEx) {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onPositionDiscontinuity(final int reason) {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onPositionDiscontinuity(final Player.PositionInfo oldPosition, final Player.PositionInfo newPosition, final int reason) {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onRepeatModeChanged(final int repeatMode) {
        // NOOP
    }


    @SuppressWarnings("unused")
    @Override
    public final void onShuffleModeEnabledChanged(final boolean shuffleModeEnabled) {
        // NOOP
    }


    @Override
    public final void onTracksChanged(final Tracks tracks) {
        // NOOP
    }

    @Override
    public final void onVolumeChanged(final float volume) {
        // NOOP
    }

    @Override
    public final void onPlayerError(final PlaybackException error) {
        error.getMessage();
        final boolean isConnectionError = error.getCause() instanceof BehindLiveWindowException;
        error.printStackTrace();
        // Unless keepAlive is set, every player error restarts playback and clears stopping2; with
        // keepAlive set, the error is only printed.
        if (!keepAlive) {
            startPlayback();
            stopping2 = false;
        }
    }

    @Override
    public final void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        // Any state report clears stopping2, so isActive follows playbackActive from here on.
        stopping2 = false;
        switch (playbackState) {
            // Player state 1 is idle, 2 buffering, 3 ready and 4 ended.
            case 1:
                playbackActive = false;
                break;
            case 2:
                // Records when buffering began, then reports BUFFERING and marks artwork for
                // refresh before showing the notification.
                lastStartTime = System.currentTimeMillis();
                if (callback != null) {
                    callback.onStateChanged(StreamingApplication.PlayerState.BUFFERING);
                }
                dispatchEvent(StreamingApplication.PlayerState.BUFFERING, null);
                artworkPending = true;
                showNotification();
                playbackActive = true;
                break;
            case 3:
                // Ready is acted on only when keepAlive is false; it clears stopping, flushes
                // metadata queued while inactive and resets consecutiveFailures to 0.
                if (!keepAlive) {
                    stopping = false;
                    dispatchQueuedMetadata();
                    consecutiveFailures = 0;
                    if (callback != null) {
                        callback.onStateChanged(StreamingApplication.PlayerState.PLAYING);
                    }
                    dispatchEvent(StreamingApplication.PlayerState.PLAYING, null);
                    try {
                        artworkPending = true;
                        showNotification();
                    } catch (final Exception notificationEx) {
                    }
                    playbackActive = true;
                }
                break;
            // An ended stream is reported as STOPPED and then restarted at once through
            // startPlayback.
            case 4:
                if (callback != null) {
                    callback.onStateChanged(StreamingApplication.PlayerState.STOPPED);
                }
                dispatchEvent(StreamingApplication.PlayerState.STOPPED, null);
                artworkPending = true;
                showNotification();
                playbackActive = false;
                startPlayback();
                break;
            default:
                break;
        }
        // The resume timer runs only while buffering; for example, a sequence 2 then 3 schedules
        // it and then cancels it.
        if (playbackState == 2) {
            scheduleResume();
        } else {
            cancelResumeTimer();
        }
        // The notification is refreshed for every state, so in states 2 to 4 showNotification runs
        // twice per call.
        showNotification();
    }
}

package com.renvolia.framework.player;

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
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.common.collect.ImmutableList;

import i9.h1_2;
import i9.k1_2;
import i9.p0_2;
import i9.y0_2;
import i9.z0_2;

import j9.n0;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import metadata.TimedMetadata;

import notification.NotificationHandler;

import app.player.media.StreamingPrepareTask;

import uk.co.freeradio.R;

/**
 * A `StreamingServiceBinder` that plays and controls streaming content using
 * ExoPlayer.
 */
public final class PlayerServiceBinder extends StreamingServiceBinder implements z0_2.d_2, ea.d_2, n0 {

    /**
     * Initialises play services
     *
     * @param service the service to be bound
     */
    public PlayerServiceBinder(final StreamingService service) {
        super();
        final com.google.android.exoplayer2.trackselection.a_2.b_2 trackSelectionFactory =
                new com.google.android.exoplayer2.trackselection.a_2.b_2();
        final DefaultTrackSelector trackSelector = new DefaultTrackSelector(service, trackSelectionFactory);
        final i9.m_2 renderersFactory = new i9.m_2(service);
        renderersFactory.b = 1;
        final Context applicationContext = service == null ? null : service.getApplicationContext();

        // Country code from the mobile network, falling back to the device locale
        TelephonyManager telephonyManager;
        String networkCountryIso;
        final String countryCode;
        // The network country code comes from the SIM's carrier and may be empty, for example with
        // no signal. In that case the device locale's country is used instead. Both are
        // upper-cased with Locale.US so the lookup key does not depend on the user's locale.
        if (service != null && (telephonyManager = (TelephonyManager) service.getSystemService("phone")) != null
                && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
            countryCode = networkCountryIso.toUpperCase(Locale.US);
        } else {
            countryCode = Locale.getDefault().getCountry().toUpperCase(Locale.US);
        }
        // The table gives six bitrate indices for the country, one per network type used below. An
        // unknown country gets an empty list, and index 2 is then used for every type.
        ImmutableList bitrateIndices = lb.l_2.n.get_2(countryCode);
        if (bitrateIndices.isEmpty()) {
            bitrateIndices = ImmutableList.of(2, 2, 2, 2, 2, 2);
        }

        // Initial bitrate estimates per network type
        final HashMap<Integer, Long> initialBitrates = new HashMap<>(8);
        // Keys are network type constants. Type 0 gets a fixed 1,000,000 bit/s estimate. The other
        // types take a value from their own table at the country's index.
        initialBitrates.put(0, 1000000L);
        final List bitrateTable = lb.l_2.o;
        initialBitrates.put(2, (Long) bitrateTable.get((Integer) bitrateIndices.get(0)));
        initialBitrates.put(3, (Long) lb.l_2.p.get((Integer) bitrateIndices.get(1)));
        initialBitrates.put(4, (Long) lb.l_2.q.get((Integer) bitrateIndices.get(2)));
        initialBitrates.put(5, (Long) lb.l_2.r.get((Integer) bitrateIndices.get(3)));
        initialBitrates.put(10, (Long) lb.l_2.s.get((Integer) bitrateIndices.get(4)));
        initialBitrates.put(9, (Long) lb.l_2.t.get((Integer) bitrateIndices.get(5)));
        // Type 7 reuses the first table and the first index, so it always gets the same estimate
        // as type 2.
        initialBitrates.put(7, (Long) bitrateTable.get((Integer) bitrateIndices.get(0)));
        // 2000 is passed as the meter's sliding window size.
        final lb.l_2 bandwidthMeter = new lb.l_2(applicationContext, initialBitrates, 2000, nb.c_2.a, true);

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
    public h1_2 exoPlayer;
    public boolean stopping2 = false;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean playbackActive = false;
    public long timestamp = 0L;
    public boolean live = false;
    public boolean seekable = false;
    public boolean auxiliaryFlag = false;
    public boolean secondaryFlag = false;

    /**
     * Reports completed loads with their URI and response headers
     */
    public com.google.android.exoplayer2.source.k_2 mediaSourceEventListener = new com.google.android.exoplayer2.source.k_2() {
        @Override
        public final void E(final int windowIndex, final com.google.android.exoplayer2.source.j_2.a_2 mediaPeriodId,
                final ma.g_2 loadEventInfo, final ma.h_2 mediaLoadData) {
            try {
                final HashMap headers = new HashMap<>();
                headers.putAll(loadEventInfo.b);
                final Bundle bundle = new Bundle();
                // The URI and a copy of the response headers are sent with LOAD_COMPLETED. Any
                // failure while building the bundle is ignored, so that load event is simply not
                // reported.
                bundle.putSerializable("uri", loadEventInfo.a.toString());
                bundle.putSerializable("headers", headers);
                dispatchEvent(StreamingApplication.PlayerState.LOAD_COMPLETED, bundle);
            } catch (final Exception loadEx) {
            }
        }

        @Override
        public final void B(final int windowIndex, final com.google.android.exoplayer2.source.j_2.a_2 mediaPeriodId,
                final ma.g_2 loadEventInfo, final ma.h_2 mediaLoadData) {
            // NOOP
        }

        @Override
        public final void i(final int windowIndex, final com.google.android.exoplayer2.source.j_2.a_2 mediaPeriodId,
                final ma.h_2 mediaLoadData) {
            // NOOP
        }

        @Override
        public final void p(final int windowIndex, final com.google.android.exoplayer2.source.j_2.a_2 mediaPeriodId,
                final ma.g_2 loadEventInfo, final ma.h_2 mediaLoadData) {
            // NOOP
        }

        @Override
        public final void r(final int windowIndex, final com.google.android.exoplayer2.source.j_2.a_2 mediaPeriodId,
                final ma.h_2 mediaLoadData) {
            // NOOP
        }

        @Override
        public final void z(final int windowIndex, final com.google.android.exoplayer2.source.j_2.a_2 mediaPeriodId,
                final ma.g_2 loadEventInfo, final ma.h_2 mediaLoadData, final IOException error,
                final boolean wasCanceled) {
            // NOOP
        }
    };

    /**
     * Called every time a new frame of metadata is available
     *
     * @param metadata the list of metadata entries in the media stream at the
     *                 current time
     */
    @Override
    public final void q(final Metadata metadata) {
        // Each entry type is turned into a text description. ICY data is read as US-ASCII bytes;
        // if decoding throws, the Arrays.toString form of the bytes is used instead. Entry types
        // not listed here are dropped.
        for (int i = 0; i < metadata.a.length; i++) {
            final Metadata.Entry metaDataEntry = metadata.a[i];
            String metaDataEntryDescription;
            if (metaDataEntry instanceof IcyInfo) {
                metaDataEntryDescription = Arrays.toString(((IcyInfo) metaDataEntry).a);
                try {
                    metaDataEntryDescription = new String(((IcyInfo) metaDataEntry).a, StandardCharsets.US_ASCII);
                } catch (final Exception icyEx) {
                    icyEx.getMessage();
                }
                addMetadataEntry(metaDataEntryDescription);
            } else if (metaDataEntry instanceof TextInformationFrame) {
                final TextInformationFrame textInformationFrame = (TextInformationFrame) metaDataEntry;
                // After the instanceof check, these casts can never be null.
                if (textInformationFrame != null) {
                    metaDataEntryDescription = "id:" + textInformationFrame.a_5 + ",value:" + textInformationFrame.c;
                    textInformationFrame.toString();
                    addMetadataEntry(metaDataEntryDescription);
                }
            } else if (metaDataEntry instanceof CommentFrame) {
                final CommentFrame commentFrame = (CommentFrame) metaDataEntry;
                if (commentFrame != null) {
                    metaDataEntryDescription = "id:" + commentFrame.a_5 + ",value:" + commentFrame.d;
                    commentFrame.toString();
                    addMetadataEntry(metaDataEntryDescription);
                }
            } else if (metaDataEntry instanceof UrlLinkFrame) {
                final UrlLinkFrame urlLinkFrame = (UrlLinkFrame) metaDataEntry;
                if (urlLinkFrame != null) {
                    metaDataEntryDescription = "id:" + urlLinkFrame.a_5 + ",value:" + urlLinkFrame.b + ",url:" + urlLinkFrame.c;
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
        // Metadata is queued only while a callback is registered, and each entry is stamped with
        // the current time. Without a callback the entry is dropped.
        if (callback != null) {
            metadataQueue.add(new TimedMetadata(entry, new Date().getTime()));
            // When playback is not active, entries stay queued until the ready state dispatches
            // them.
            if (isActive()) {
                handler.postDelayed(metadataDispatcher, 0L);
            }
        }
    }

    @Override
    public final void c0(final n0.a_2 eventTime, final Format format) {
        // NOOP
    }

    /**
     * Called when the timeline changes
     *
     * @param timeline the timeline
     */
    @Override
    public final void onTimelineChanged(final k1_2 timeline, final int reason) {
        // An empty timeline is ignored. The live flag is read from the current window on the main
        // thread, because exoPlayer is created and released there.
        if (exoPlayer != null && !timeline.p()) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            timestamp = System.currentTimeMillis();
                            live = timeline.o(exoPlayer.j(), new k1_2.c_2()).g();
                            // seekable is always reset to false here, so getAudioType() can only
                            // return LIVE.
                            seekable = false;
                            sendTeedEvents(
                                    new AudioEvent(
                                            AudioEvent.AudioType.LIVE,
                                            timestamp,
                                            (currentStationID == null ? "" : (currentStationID.length() < 1 ? "noID" : currentStationID.trim())),
                                            "",
                                            stationName,
                                            streamer,
                                            streamType
                                    )
                            );
                        }
                    }
            );
        }
    }

    @Override
    public final void onPlaybackParametersChanged(final y0_2 playbackParameters) {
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
        super.setSource(streamURL, backupStreamURL, stationID, stationName, autoStart);
    }

    /**
     * Starts playback on a worker thread
     */
    @Override
    public final void play() {
        synchronized (this) {
            // play() does nothing while a worker thread exists or once release() has cleared the
            // context. The new thread only posts to the main handler, so the player is started on
            // the main thread.
            if (workerThread == null && context != null) {
                playbackActive = true;
                // keepAlive is cleared so that the ready and error handlers act on the next state
                // changes.
                keepAlive = false;
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                mainHandler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (exoPlayer != null) {
                                                    exoPlayer.g();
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
        super.stopPlayback();
        // Queued metadata and any pending dispatch are dropped, so old entries are not sent once
        // playback resumes.
        metadataQueue.clear();
        handler.removeCallbacks(metadataDispatcher);
        keepAlive = false;
        playbackActive = false;
        // The worker thread is cleared so that play() and onUrlDecorationFailed() can start again.
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        // The stop call is posted to the main thread. Any exception from posting it is ignored so
        // the STOPPED events below are still sent.
        try {
            if (exoPlayer != null) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                exoPlayer.d();
                            }
                        }
                );
            }
        } catch (final Exception playEx) {
        }
        // stopping2 makes isActive() return false until the next player state change or a restart
        // after an error.
        stopping2 = true;
        if (callback != null) {
            callback.onStateChanged(StreamingApplication.PlayerState.STOPPED);
        }
        dispatchEvent(StreamingApplication.PlayerState.STOPPED, null);
        setWakeLocksHeld(false);
    }

    /**
     * Releases playback resources
     */
    @Override
    public final void release() {
        // The notification is cancelled and the service stopped before the player is released.
        if (notifier != null) {
            ((NotificationHandler) notifier).cancel(12345678);
        }
        notifier = null;
        if (service != null) {
            service.stopSelf();
        }
        notificationArt = null;
        // Release play service objects
        audioManager = null;
        // Clearing the context makes play() and onUrlDecorationFailed() do nothing from now on.
        context = null;
        if (exoPlayer != null) {
            // The player is released and set to null on the main thread, in the same task, so
            // earlier posted tasks run against a live player first.
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            exoPlayer.a();
                            exoPlayer = null;
                        }
                    }
            );
        }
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
        // A pending stop overrides playbackActive, so listeners see the player as inactive right
        // away after stopPlayback().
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
        // The start time is always reported as zero; lastStartTime, set while buffering, is not
        // used here.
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
        super.sendMute();
        if (exoPlayer != null) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The stream volume value is updated together with the player volume,
                            // in the same main-thread task, so the two cannot drift apart.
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
        if (exoPlayer != null) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            exoPlayer.g();
                        }
                    }
            );
        }
    }

    /**
     * Connects to the given stream URL on a worker thread and reports
     * buffering
     *
     * @param streamURL stream URL
     */
    @Override
    public final synchronized void onUrlDecorationFailed(final String streamURL) {
        // Does nothing while a worker thread exists or once the context is cleared. BUFFERING is
        // reported and wake locks are taken before the player has started.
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
                                                exoPlayer.g();
                                            }
                                        }
                                    }
                            );
                        }
                    }
            ).start();
            if (notifier != null) {
                ((NotificationHandler) notifier).update(notificationIcon, notificationArt, context.getString(R.string.notification_connecting), songTitle, songArtist, isActive(), false);
            }
            if (callback != null) {
                callback.onStateChanged(StreamingApplication.PlayerState.BUFFERING);
            }
            dispatchEvent(StreamingApplication.PlayerState.BUFFERING, null);
            setWakeLocksHeld(true);
        }
    }

    @Override
    public final void A() {
        // NOOP
    }

    @Override
    public final void A0() {
        // NOOP
    }

    @Override
    public final void B(final n0.a_2 event) {
        // NOOP
    }

    @Override
    public final void B0(final n0.a_2 event, final PlaybackException playEx) {
        // NOOP
    }

    @Override
    public final void C() {
        // NOOP
    }

    @Override
    public final void C0() {
        // NOOP
    }

    @Override
    public final void D(final n0.a_2 eventTime, final boolean playWhenReady) {
        // NOOP
    }

    @Override
    public final void D0(final n0.a_2 event, final boolean loading) {
        // NOOP
    }

    @Override
    public final void E(final n0.a_2 eventTime, final Format format) {
        // NOOP
    }

    @Override
    public final void E0() {
        // NOOP
    }

    @Override
    public final void F(final n0.a_2 event) {
        // NOOP
    }

    @Override
    public final void G(final List durations) {
        // NOOP
    }

    @Override
    public final void H(final n0.a_2 event, final boolean isLoading) {
        // NOOP
    }

    @Override
    public final void I(final n0.a_2 event, final int reason) {
        // NOOP
    }

    @Override
    public final void J(final n0.a_2 event, final ma.h_2 mediaMediaLoadData) {
        // NOOP
    }

    @Override
    public final void K() {
        // NOOP
    }

    @Override
    public final void L(final n0.a_2 event) {
        // NOOP
    }

    @Override
    public final void M() {
        // NOOP
    }

    @Override
    public final void N(final n0.a_2 event, final int positionMs) {
        // NOOP
    }

    @Override
    public final void O() {
        // NOOP
    }

    @Override
    public final void P(final int l, final int positionMs) {
        // NOOP
    }

    @Override
    public final void Q() {
        // NOOP
    }

    @Override
    public final void R(final n0.a_2 event, final int targetLoadTaskCount) {
        // NOOP
    }

    @Override
    public final void S() {
        // NOOP
    }

    @Override
    public final void T(final n0.a_2 event, final int audioTrackReleaseOperation, final long playedAudioPositionUs, final long size) {
        // NOOP
    }

    @Override
    public final void U() {
        // NOOP
    }

    @Override
    public final void V(final n0.a_2 event) {
        // NOOP
    }

    @Override
    public final void W() {
        // NOOP
    }

    @Override
    public final void X() {
        // NOOP
    }

    @Override
    public final void Y(final n0.a_2 event, final boolean ready, final int state) {
        // NOOP
    }

    @Override
    public final void Z(final n0.a_2 event) {
        // NOOP
    }

    @Override
    public final void a(final ob.r videoSize) {
        // NOOP
    }

    @Override
    public final void a0(final n0.a_2 event, final int widthPixels, final int heightPixels) {
        // NOOP
    }

    @Override
    public final void b(final boolean playWhenReady) {
        // NOOP
    }

    @Override
    public final void b0(final n0.a_2 event, final int l) {
        // NOOP
    }

    @Override
    public final void d(final int state, final z0_2.e_2 oldPosition, final z0_2.e_2 newPosition, final n0.a_2 eventTime) {
        // NOOP
    }

    @Override
    public final void e(final n0.a_2 event, final Metadata metadata) {
        // NOOP
    }

    @Override
    public final void e0(final int l, final int playlistIdx) {
        // NOOP
    }

    @Override
    public final void f(final n0.a_2 event, final ma.g_2 mediaLoadEventInfo, final ma.h_2 loadEventInfo) {
        // NOOP
    }

    @Override
    public final void f0(final n0.a_2 event, final float totalBufferedDurationMs) {
        // NOOP
    }

    @Override
    public final void g(final int state, final n0.a_2 eventTime) {
        // NOOP
    }

    @Override
    public final void h() {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void h0(final n0.a_2 event, final ob.r videoSize) {
        // NOOP
    }

    @Override
    public final void i() {
        // NOOP
    }

    @Override
    public final void i0(final n0.a_2 event, final jb.g_2 trackSelections) {
        // NOOP
    }

    @Override
    public final void j(final n0.a_2 event, final k9.d_2 decoderCounters) {
        // NOOP
    }

    @Override
    public final void j0() {
        // NOOP
    }

    @Override
    public final void k(final n0.a_2 eventTime, final ma.g_2 mediaLoadData, final ma.h_2 loadEventInfo, final IOException error) {
        // NOOP
    }

    @Override
    public final void k0(final n0.a_2 event, final String audioSessionId) {
        // NOOP
    }

    @Override
    public final void l() {

    }

    @Override
    public final void l0(final n0.a_2 event, final y0_2 playbackParameters) {
        // NOOP
    }

    @Override
    public final void m(final n0.a_2 event, final int standbyConfig) {
        // NOOP
    }

    @Override
    public final void m0() {
        // NOOP
    }

    @Override
    public final void n(final n0.a_2 event, final String audioCodec) {
        // NOOP
    }

    @Override
    public final void n0() {
        // NOOP
    }

    @Override
    public final void o(final n0.a_2 eventTime, final ma.g_2 mediaLoadData, final ma.h_2 loadEventInfo) {
        // NOOP
    }

    @Override
    public final void o0(final n0.a_2 event, final Object customAttribute) {
        // NOOP
    }

    @Override
    public final void onAvailableCommandsChanged(final z0_2.a_2 availableCommands) {
        // NOOP
    }

    @Override
    public final void onEvents(final z0_2 player, final z0_2.c_2 events) {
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
    public final void onMediaItemTransition(final i9.n0 mediaItem, final int reason) {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onMediaMetadataChanged(final p0_2 mediaMetadata) {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onPlayWhenReadyChanged(final boolean playWhenReady, final int reason) {
        // NOOP
    }

    @Override
    public final void onPlaybackStateChanged(final int state) {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onPlaybackSuppressionReasonChanged(final int playbackSuppressionReason) {
        // NOOP
    }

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
    public final void onPositionDiscontinuity(final z0_2.e_2 oldPosition, final z0_2.e_2 newPosition, final int reason) {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onRepeatModeChanged(final int repeatMode) {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onSeekProcessed() {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onShuffleModeEnabledChanged(final boolean shuffleModeEnabled) {
        // NOOP
    }

    @SuppressWarnings("unused")
    @Override
    public final void onStaticMetadataChanged(final List metadataList) {
        // NOOP
    }

    @Override
    public final void onTracksChanged(final TrackGroupArray trackGroups, final jb.g_2 trackSelections) {
        // NOOP
    }

    @Override
    public final void onVolumeChanged(final float volume) {
        // NOOP
    }

    @Override
    public final void p(final n0.a_2 eventTime) {
        // NOOP
    }

    @Override
    public final void p0() {
        // NOOP
    }

    @Override
    public final void q0(final n0.a_2 event, final String decoderName) {
        // NOOP
    }

    @Override
    public final void r() {
        // NOOP
    }

    @Override
    public final void r0(final n0.a_2 event, final boolean skipSilenceEnabled) {
        // NOOP
    }

    @Override
    public final void s(final n0.a_2 event, final ma.g_2 loadEventInfo, final ma.h_2 mediaLoadData) {
        // NOOP
    }

    @Override
    public final void s0() {
        // NOOP
    }

    @Override
    public final void t(final k9.d_2 decoderCounters) {
        // NOOP
    }

    @Override
    public final void t0() {
        // NOOP
    }

    @Override
    public final void u(final n0.a_2 event, final String PlayerState) {
        // NOOP
    }

    @Override
    public final void u0() {
        // NOOP
    }

    @Override
    public final void v(final n0.a_2 event, final Exception audioException) {
        // NOOP
    }

    @Override
    public final void v0(final n0.a_2 event) {
        // NOOP
    }

    @Override
    public final void w(final n0.a_2 event, final int l) {
        // NOOP
    }

    @Override
    public final void w0() {
        // NOOP
    }

    @Override
    public final void x() {
        // NOOP
    }

    @Override
    public final void x0() {
        // NOOP
    }

    @Override
    public final void y(final n0.a_2 event) {
        // NOOP
    }

    @Override
    public final void y0(final n0.a_2 event, final ma.h_2 loadEventInfo) {
        // NOOP
    }

    @Override
    public final void z() {
        // NOOP
    }

    @Override
    public final void z0() {
        // NOOP
    }

    @Override
    public final void onPlayerError(final PlaybackException error) {
        error.getMessage();
        // This flag is computed but never read, so every playback error leads to the same restart
        // below.
        final boolean isConnectionError = error.getCause() instanceof BehindLiveWindowException;
        // The stack trace is printed, but the error is never passed on to the callback or
        // listeners.
        error.printStackTrace();
        // Unless keepAlive is set, any player error starts playback again. stopping2 is cleared
        // only after startPlayback() returns.
        if (!keepAlive) {
            startPlayback();
            stopping2 = false;
        }
    }

    @Override
    public final void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        stopping2 = false;
        // Player states follow ExoPlayer's numbering: 1 idle, 2 buffering, 3 ready, 4 ended.
        // Clearing stopping2 first lets isActive() report playbackActive again after any state
        // change, even one that follows stopPlayback().
        switch (playbackState) {
            case 1:
                playbackActive = false;
                break;
            case 2:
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
                // With keepAlive set, a ready state is ignored, so no PLAYING event or
                // notification is sent and playbackActive is left as it was.
                if (!keepAlive) {
                    stopping = false;
                    // Metadata queued while inactive is only sent once playback is ready, because
                    // addMetadataEntry posts the dispatcher only when isActive() is true.
                    dispatchQueuedMetadata();
                    // Reaching the ready state counts as success, so the failure count goes back
                    // to zero before listeners are told playback has started.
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
            case 4:
                if (callback != null) {
                    callback.onStateChanged(StreamingApplication.PlayerState.STOPPED);
                }
                dispatchEvent(StreamingApplication.PlayerState.STOPPED, null);
                artworkPending = true;
                showNotification();
                playbackActive = false;
                // A live stream should not end, so an ended state reports STOPPED and then at once
                // starts playback again.
                startPlayback();
                break;
            default:
                break;
        }
        // The resume timer runs only while buffering. Any other state cancels it, so it cannot
        // fire after playback has recovered or stopped.
        if (playbackState == 2) {
            scheduleResume();
        } else {
            cancelResumeTimer();
        }
        // The notification is refreshed on every state change, including the idle and default
        // cases that set nothing else.
        showNotification();
    }
}

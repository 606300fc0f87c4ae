package app.player.media;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.renvolia.framework.player.PlayerServiceBinder;
import com.renvolia.framework.player.StreamingService;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.EventLogger;

/**
 * Builds the ExoPlayer for streaming from the configured buffer sizes and wires the player binder
 * in as its listener.
 */
public final class StreamingPrepareTask implements Runnable {

    public final PlayerServiceBinder player;

    public final StreamingService service;

    public final RenderersFactory sourceFactory;

    public final DefaultTrackSelector trackSelector;

    public final BandwidthMeter bandwidthMeter;

    public StreamingPrepareTask(PlayerServiceBinder player, StreamingService service, RenderersFactory sourceFactory, DefaultTrackSelector trackSelector, DefaultBandwidthMeter bandwidthMeter) {
        this.player = player;
        this.service = service;
        this.sourceFactory = sourceFactory;
        this.trackSelector = trackSelector;
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public final void run() {
        final SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(service, sourceFactory);
        builder.setTrackSelector(trackSelector);

        /*
         * build the load control from the configured buffer sizes
         */
        final CutoffBuilder cutoffBuilder = CutoffBuilder.getInstance();
        final DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        final int minBufferMs = cutoffBuilder.minBufferMs;
        final int maxBufferMs = cutoffBuilder.maxBufferMs;
        final int bufferForPlaybackMs = cutoffBuilder.bufferForPlaybackMs;
        final int bufferForPlaybackAfterRebufferMs = cutoffBuilder.bufferForPlaybackAfterRebufferMs;
        // The load control checks 0 <= bufferForPlayback(AfterRebuffer)Ms <= minBufferMs <=
        // maxBufferMs; for example, min 15000 with max 10000 fails before any player is built.
        // -1 leaves the target buffer size to the load control, and false gives priority to size
        // thresholds rather than time.
        final DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs).setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(false).build();
        builder.setLoadControl(loadControl);
        builder.setBandwidthMeter(bandwidthMeter);

        /*
         * create the player
         */
        player.exoPlayer = builder.build();

        // Audio attributes are set before listeners are attached, so no listener sees the default
        // attributes.
        player.exoPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).setUsage(C.USAGE_MEDIA).build(), false);

        // set the eventHandler for the player
        player.exoPlayer.addListener(player);

        // register the player as an analytics listener
        player.exoPlayer.addAnalyticsListener(player);

        // add a listener bound to the track selector
        player.exoPlayer.addAnalyticsListener(new EventLogger(trackSelector));
    }
}

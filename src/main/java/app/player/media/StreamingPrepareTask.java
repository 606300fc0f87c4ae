package app.player.media;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.renvolia.framework.player.PlayerServiceBinder;
import com.renvolia.framework.player.StreamingService;

import audio.AudioAttributesConfig;
import playback.AudioEngine;
import playback.BufferLoadControl;
import playback.RendererProvider;
import playerutil.Checks;
import playerutil.TrackSelectorListener;
import upstream.BandwidthEstimator;
import upstream.BufferAllocator;
import upstream.DefaultBandwidthEstimator;

/**
 * Builds the ExoPlayer for streaming from the configured buffer sizes and wires the player binder
 * in as its listener.
 */
public final class StreamingPrepareTask implements Runnable {

    public final PlayerServiceBinder player;

    public final StreamingService service;

    public final RendererProvider sourceFactory;

    public final DefaultTrackSelector trackSelector;

    public final BandwidthEstimator bandwidthMeter;

    public StreamingPrepareTask(PlayerServiceBinder player, StreamingService service, RendererProvider sourceFactory, DefaultTrackSelector trackSelector, DefaultBandwidthEstimator bandwidthMeter) {
        this.player = player;
        this.service = service;
        this.sourceFactory = sourceFactory;
        this.trackSelector = trackSelector;
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public final void run() {
        final AudioEngine.Builder builder = new AudioEngine.Builder(service, sourceFactory);
        Checks.checkState(!builder.built);
        builder.trackSelector = trackSelector;

        /*
         * build the load control from the configured buffer sizes
         */
        final CutoffBuilder cutoffBuilder = CutoffBuilder.getInstance();
        final BufferAllocator allocator = new BufferAllocator();
        Checks.checkState(!false);
        final int minBufferMs = cutoffBuilder.minBufferMs;
        final int maxBufferMs = cutoffBuilder.maxBufferMs;
        final int bufferForPlaybackMs = cutoffBuilder.bufferForPlaybackMs;
        final int bufferForPlaybackAfterRebufferMs = cutoffBuilder.bufferForPlaybackAfterRebufferMs;
        Checks.checkState(!false);
        // These checks enforce 0 <= bufferForPlayback(AfterRebuffer)Ms <= minBufferMs <=
        // maxBufferMs; for example, min 15000 with max 10000 fails before any player is built.
        BufferLoadControl.assertGreaterOrEqual("bufferForPlaybackMs", bufferForPlaybackMs, 0, "0");
        BufferLoadControl.assertGreaterOrEqual("bufferForPlaybackAfterRebufferMs", bufferForPlaybackAfterRebufferMs, 0, "0");
        BufferLoadControl.assertGreaterOrEqual("minBufferMs", minBufferMs, bufferForPlaybackMs, "bufferForPlaybackMs");
        BufferLoadControl.assertGreaterOrEqual("minBufferMs", minBufferMs, bufferForPlaybackAfterRebufferMs, "bufferForPlaybackAfterRebufferMs");
        BufferLoadControl.assertGreaterOrEqual("maxBufferMs", maxBufferMs, minBufferMs, "minBufferMs");
        Checks.checkState(!false);
        Checks.checkState(!false);
        Checks.checkState(!false);
        // -1 leaves the target buffer size to the load control, and false gives priority to size
        // thresholds rather than time.
        final BufferLoadControl loadControl = new BufferLoadControl(allocator, minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs, -1, false);
        // Every builder field must be set before build(); each check fails if build() has already
        // run.
        Checks.checkState(!builder.built);
        builder.loadControl = loadControl;
        Checks.checkState(!builder.built);
        builder.bandwidthMeter = bandwidthMeter;

        /*
         * create the player
         */
        player.exoPlayer = builder.build();

        // Audio attributes are set before listeners are attached, so no listener sees the default
        // attributes.
        player.exoPlayer.setAudioAttributes(new AudioAttributesConfig(2, 1));

        // add a listener for updates
        player.exoPlayer.listeners.add(player);

        // set the eventHandler for the player
        player.exoPlayer.addEventListener(player);

        // register the player as an analytics listener
        player.exoPlayer.addAnalyticsListener(player);

        // add a listener bound to the track selector
        player.exoPlayer.addAnalyticsListener(new TrackSelectorListener(trackSelector));
    }
}

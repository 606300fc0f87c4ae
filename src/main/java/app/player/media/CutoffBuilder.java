package app.player.media;

import com.google.android.exoplayer2.DefaultLoadControl;

/**
 * The buffer sizes the streaming player is built with (see StreamingPrepareTask): one shared
 * instance, holding ExoPlayer's default buffer durations in milliseconds.
 */
public final class CutoffBuilder {

    public static CutoffBuilder instance;

    public int minBufferMs = DefaultLoadControl.DEFAULT_MIN_BUFFER_MS;
    public int maxBufferMs = DefaultLoadControl.DEFAULT_MAX_BUFFER_MS;
    public int bufferForPlaybackMs = DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS;
    public int bufferForPlaybackAfterRebufferMs = DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS;

    public static synchronized CutoffBuilder getInstance() {
        if (instance == null) {
            instance = new CutoffBuilder();
        }
        return instance;
    }
}

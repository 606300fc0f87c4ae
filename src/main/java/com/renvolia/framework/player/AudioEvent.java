/*
 * Carries a player state change to listeners as a source object, the player state, the audio type
 * and an optional Bundle of extra values. Live-stream details events fix the state at
 * LOAD_COMPLETED and pack their values into the Bundle under fixed keys.
 */
package com.renvolia.framework.player;

import android.os.Bundle;

import java.util.EventObject;

public class AudioEvent extends EventObject {

    private static final long serialVersionUID = 8150519933437177373L;

    public enum AudioType {
        LIVE,
        LIVE_SEEKABLE,
        ON_DEMAND,
    }

    public StreamingApplication.PlayerState state;
    public AudioType type;
    public Bundle data;

    @Override
    public Object getSource() {
        // Returns the source that EventObject stored through super(source).
        return source;
    }

    /**
     * Leaves data null, so listeners must check it before reading values from this kind of event.
     */
    public AudioEvent(Object source, StreamingApplication.PlayerState state, AudioType type) {
        super(source);
        this.state = state;
        this.type = type;
    }

    /**
     * The stream details that a live player reports once its timeline is known: the station id is
     * the source, and all values travel in data.
     */
    public AudioEvent(AudioType type, long timestamp, String stationId, String programme, String stationName, String streamer, String streamType) {
        super(stationId);
        this.state = StreamingApplication.PlayerState.LOAD_COMPLETED;
        this.type = type;
        this.data = new Bundle();
        data.putLong("timestamp", timestamp);
        data.putString("stationId", stationId);
        data.putString("programme", programme);
        data.putString("stationName", stationName);
        data.putString("streamer", streamer);
        data.putString("streamType", streamType);
    }

    public AudioEvent(Object source, StreamingApplication.PlayerState state, AudioType type, Bundle data) {
        super(source);
        this.state = state;
        this.type = type;
        this.data = data;
    }
}

package com.renvolia.framework.player;

/**
 * The stored playback state of one on-demand item (a row of app.player.media.OnDemandDatabase):
 * positions and duration in milliseconds.
 */
public class OnDemandInfo {
    public String url;
    public int position;
    public int duration;
    public int furthestPosition;

    @Override
    public String toString() {
        return "OnDemandInfo{url=" + url + ", position=" + position + ", duration=" + duration
                + ", furthestPosition=" + furthestPosition + "}";
    }
}

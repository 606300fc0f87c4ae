/*
 * Serializable holder of four public strings (hls, iframe, thumbnail, player) for one video or
 * live stream. EventsVideo and EventsLiveStream reach it through their assets field.
 */
package com.bratebex.listen.model.video;

import java.io.Serializable;

public class EventsAsset implements Serializable {

    private static final String TAG = EventsAsset.class.getSimpleName();

    public String hls;

    public String iframe;


    public String thumbnail;
    public String player;

    @Override
    public String toString() {
        return "EventsAsset{" +
                "hls='" + hls + '\'' +
                ", iframe='" + iframe + '\'' +
                ", player='" + player + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                '}';
    }
}

/*
 * Serializable record of one live stream of an event, filled by Gson from the feed JSON by
 * matching field names. VideoEventItem.getVideoUrl returns the hls address of the first stream in
 * its list whose assets is not null.
 */
package com.bratebex.listen.model.video;

import java.io.Serializable;

public class EventsLiveStream implements Serializable {

    private static final String TAG = EventsLiveStream.class.getSimpleName();

    public int id;
    public int eventId;
    public String orientation;
    public String name;
    public boolean broadcasting;
    public EventsAsset assets;

    @Override
    public String toString() {
        return "EventsLiveStream{" +
                "id=" + id +
                ", eventId=" + eventId +
                ", orientation='" + orientation + '\'' +
                ", name='" + name + '\'' +
                ", broadcasting=" + broadcasting +
                ", assets=" + assets +
                '}';
    }

}

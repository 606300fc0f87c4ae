/*
 * Serializable record, filled by Gson, that ties an event to a shuttle link URL for one app,
 * region and station. VideoEventItem.getShuttleLinkUrl matches appId and stationId to pick the
 * URL, and otherwise falls back to the first link for the app.
 */
package com.bratebex.listen.model.video;

import java.io.Serializable;

public class EventsShuttleLink implements Serializable {

    private static final String TAG = EventsShuttleLink.class.getSimpleName();

    public int id;
    public int eventId;
    public int regionId;
    public int appId;
    public int stationId;
    public String shuttlelinkId;
    public String shuttlelinkUrl;

    @Override
    public String toString() {
        return "EventsShuttleLink{" +
                "id=" + id +
                ", eventId=" + eventId +
                ", regionId=" + regionId +
                ", appId=" + appId +
                ", stationId=" + stationId +
                ", shuttlelinkId='" + shuttlelinkId + '\'' +
                ", shuttlelinkUrl='" + shuttlelinkUrl + '\'' +
                '}';
    }
}

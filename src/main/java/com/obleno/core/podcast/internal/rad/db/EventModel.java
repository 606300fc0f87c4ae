package com.obleno.core.podcast.internal.rad.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A RAD listening event waiting to be sent to its tracking URL. topLevelParams holds the session
 * data of the RAD document as JSON, customParams the event's own fields; triggerTimestamp is when
 * it was heard and lockedTimestamp when it was handed to a send (0 while unsent), both in seconds.
 */
@Entity(tableName = "events")
public final class EventModel {
    @PrimaryKey(autoGenerate = true)
    public int id;

    public String sessionId;

    public String trackingUrl;

    public String eventTime;

    public long triggerTimestamp;

    public String topLevelParams;

    public String customParams;

    public long lockedTimestamp;

    public EventModel(int id, String sessionId, String trackingUrl, String eventTime, long triggerTimestamp, String topLevelParams, String customParams, long lockedTimestamp) {
        this.id = id;
        this.sessionId = sessionId;
        this.trackingUrl = trackingUrl;
        this.eventTime = eventTime;
        this.triggerTimestamp = triggerTimestamp;
        this.topLevelParams = topLevelParams;
        this.customParams = customParams;
        this.lockedTimestamp = lockedTimestamp;
    }

    /** The event as it is reported in its session's "events" list. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (customParams != null) {
            try {
                Map<String, Object> params = new Moshi.Builder().build().<Map<String, Object>>adapter(Types.newParameterizedType(Map.class, String.class, Object.class)).fromJson(customParams);
                if (params != null) {
                    map.putAll(params);
                }
            } catch (IOException | RuntimeException ignored) {
                // Unreadable fields are left out; the event is still reported.
            }
        }
        map.put("eventTime", eventTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        map.put("timestamp", format.format(new Date(triggerTimestamp * 1000L)));
        return map;
    }
}

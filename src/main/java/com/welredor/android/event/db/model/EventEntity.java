package com.welredor.android.event.db.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One tracked event as stored in the events table. welredorId is "UNPUBLISHED" until the event is
 * sent, then the id the server gave it ("INVALID" when the server refused it).
 */
@Entity(tableName = "events")
public final class EventEntity {
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") public final long a;
    @ColumnInfo(name = "userId") public final String b;
    @ColumnInfo(name = "name") public final String c;
    @ColumnInfo(name = "time") public final Date d;
    @ColumnInfo(name = "sessionId") public final String e;
    @ColumnInfo(name = "visitId") public final String f;
    @ColumnInfo(name = "segments") public final List<String> g;
    @ColumnInfo(name = "properties") public final Map<String, Object> h;
    @ColumnInfo(name = "welredorId") public final String i;

    public EventEntity(long id, String userId, String name, Date time, String sessionId, String visitId,
                       List<String> segments, Map<String, Object> properties, String welredorId) {
        a = id;
        b = userId;
        c = name;
        d = time;
        e = sessionId;
        f = visitId;
        g = segments;
        h = properties;
        i = welredorId;
    }
}

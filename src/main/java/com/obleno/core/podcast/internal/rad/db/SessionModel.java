package com.obleno.core.podcast.internal.rad.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A podcast listening session of the RAD store: one row per podcast URL, with the session id its
 * events are reported under, when the session started and when it last had an event (seconds).
 */
@Entity(tableName = "sessions")
public final class SessionModel {
    @PrimaryKey
    @NonNull
    public String podcastUrl;

    public String sessionId;

    public long timestamp;

    public long lastread;

    public SessionModel(@NonNull String podcastUrl, String sessionId, long timestamp, long lastread) {
        this.podcastUrl = podcastUrl;
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.lastread = lastread;
    }
}

/*
 * Maps a SessionModel onto an UPDATE OR ABORT of sessions. Positions 1 to 4 set all four columns,
 * and position 5 matches the row by podcastUrl.
 */
package app.tracking.db;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.obleno.core.podcast.internal.rad.db.SessionModel;

import androidx.room.EntityDeletionOrUpdateAdapter;

public final class SessionUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        SessionModel sessionModel = (SessionModel) entity;
        String podcastUrl = sessionModel.podcastUrl;
        if (podcastUrl == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, podcastUrl);
        }
        String sessionId = sessionModel.sessionId;
        if (sessionId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, sessionId);
        }
        statement.bindLong(3, sessionModel.timestamp);
        statement.bindLong(4, sessionModel.lastread);
        // podcastUrl is read again for the WHERE key, so the row updated is the one whose
        // podcastUrl equals the model's current value. A null key matches no row, because a
        // comparison with NULL is never true.
        String keyPodcastUrl = sessionModel.podcastUrl;
        if (keyPodcastUrl == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, keyPodcastUrl);
        }
    }

    public SessionUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `sessions` SET `podcastUrl` = ?,`sessionId` = ?,`timestamp` = ?,`lastread` = ? WHERE `podcastUrl` = ?";
    }
}

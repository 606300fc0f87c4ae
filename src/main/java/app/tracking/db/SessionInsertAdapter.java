/*
 * Maps a SessionModel onto an INSERT OR REPLACE into sessions. It binds podcastUrl, sessionId,
 * timestamp and lastread to positions 1 to 4, in the order createQuery lists the columns.
 */
package app.tracking.db;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.obleno.core.podcast.internal.rad.db.SessionModel;

import androidx.room.EntityInsertionAdapter;

public final class SessionInsertAdapter extends EntityInsertionAdapter {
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
    }

    public SessionInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // OR REPLACE deletes any row that conflicts on a unique key before inserting, so inserting
        // the same key twice leaves one row holding the newer values.
        return "INSERT OR REPLACE INTO `sessions` (`podcastUrl`,`sessionId`,`timestamp`,`lastread`) VALUES (?,?,?,?)";
    }
}

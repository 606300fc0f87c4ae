package app.tracking.db;

import androidx.room.RoomDatabase;

import c3.f_2;

import com.obleno.core.podcast.internal.rad.db.SessionModel;

import y2.k_2;

/**
 * Binds a session in column order. Replace semantics mean an insert with an existing key
 * overwrites that row.
 */
public final class SessionInsertAdapter extends k_2 {
    @Override
    public final void d(f_2 statement, Object entity) {
        SessionModel sessionModel = (SessionModel) entity;
        String podcastUrl = sessionModel.podcastUrl;
        if (podcastUrl == null) {
            statement.P0(1);
        } else {
            statement.n0(1, podcastUrl);
        }
        String sessionId = sessionModel.sessionId;
        if (sessionId == null) {
            statement.P0(2);
        } else {
            statement.n0(2, sessionId);
        }
        statement.x0(3, sessionModel.timestamp);
        statement.x0(4, sessionModel.lastread);
    }

    public SessionInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        // On a conflict on the key, the old row is removed and the new one written.
        return "INSERT OR REPLACE INTO `sessions` (`podcastUrl`,`sessionId`,`timestamp`,`lastread`) VALUES (?,?,?,?)";
    }
}

package app.tracking.db;

import androidx.room.RoomDatabase;

import c3.f_2;

import com.obleno.core.podcast.internal.rad.db.SessionModel;

import y2.j_2;

/**
 * Updates a session found by its podcastUrl. Parameter 5 repeats the key for the WHERE clause.
 */
public final class SessionUpdateAdapter extends j_2 {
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
        // The WHERE key is read from the same model, so this update cannot change a session's
        // podcastUrl to a different value.
        String keyPodcastUrl = sessionModel.podcastUrl;
        if (keyPodcastUrl == null) {
            statement.P0(5);
        } else {
            statement.n0(5, keyPodcastUrl);
        }
    }

    public SessionUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        // ABORT rolls back this statement on a constraint conflict. If no row has the key, nothing
        // changes.
        return "UPDATE OR ABORT `sessions` SET `podcastUrl` = ?,`sessionId` = ?,`timestamp` = ?,`lastread` = ? WHERE `podcastUrl` = ?";
    }
}

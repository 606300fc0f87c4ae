package app.tracking.db;

import a3.c_2;
import a3.d_2;
import a3.e_2;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import c3.f_2;

import com.obleno.core.podcast.internal.rad.db.EventModel;
import com.obleno.core.podcast.internal.rad.db.SessionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import y2.s_2;

/**
 * Every write runs in its own transaction. An exception skips the success mark, so the finally
 * block ends the transaction as a rollback.
 */
public final class TrackingDaoImpl implements TrackingDao {
    public final RoomDatabase database;

    public final SessionInsertAdapter sessionInsertAdapter;

    public final EventInsertAdapter eventInsertAdapter;

    public final EventUpdateAdapter eventUpdateAdapter;

    public final SessionUpdateAdapter sessionUpdateAdapter;

    public final DeleteAllSessionsStatement deleteAllSessionsStatement;

    public final DeleteAllEventsStatement deleteAllEventsStatement;

    public final DeleteExpiredEventsStatement deleteExpiredEventsStatement;

    public final DeleteExpiredSessionsStatement deleteExpiredSessionsStatement;

    public final ResetLockStatement resetLockStatement;

    public TrackingDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.sessionInsertAdapter = new SessionInsertAdapter(roomDatabase);
        this.eventInsertAdapter = new EventInsertAdapter(roomDatabase);
        // These flags are created and then discarded, so no field keeps them.
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.sessionUpdateAdapter = new SessionUpdateAdapter(roomDatabase);
        this.eventUpdateAdapter = new EventUpdateAdapter(roomDatabase);
        this.deleteExpiredSessionsStatement = new DeleteExpiredSessionsStatement(roomDatabase);
        this.deleteAllSessionsStatement = new DeleteAllSessionsStatement(roomDatabase);
        this.deleteAllEventsStatement = new DeleteAllEventsStatement(roomDatabase);
        this.resetLockStatement = new ResetLockStatement(roomDatabase);
        this.deleteExpiredEventsStatement = new DeleteExpiredEventsStatement(roomDatabase);
    }

    @Override
    public final void updateEvent(EventModel eventModel) {
        database.b();
        database.c();
        try {
            eventUpdateAdapter.e(eventModel);
            database.q();
        } finally {
            database.m();
        }
    }

    @Override
    public final void insertEvent(EventModel eventModel) {
        database.b();
        database.c();
        try {
            eventInsertAdapter.e(eventModel);
            database.q();
        } finally {
            database.m();
        }
    }

    @Override
    public final void insertSession(SessionModel sessionModel) {
        database.b();
        database.c();
        try {
            sessionInsertAdapter.e(sessionModel);
            database.q();
        } finally {
            database.m();
        }
    }

    @Override
    public final void unlockAllEvents() {
        this.database.b();
        // The shared compiled statement is acquired before the transaction and released in
        // finally, so the next call can reuse it.
        f_2 statement = this.resetLockStatement.a();
        this.database.c();
        try {
            statement.D();
            this.database.q();
        } finally {
            this.database.m();
            this.resetLockStatement.c(statement);
        }
    }

    /**
     * Builds one placeholder per id. An empty list produces "IN ()", and null ids bind SQL NULL,
     * which matches no row.
     */
    @Override
    public final void deleteEventsByIds(List<Integer> list) {
        this.database.b();
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM events WHERE id IN (");
        e_2.d(sb, list.size());
        sb.append(")");
        f_2 compileStatement = this.database.f(sb.toString());
        // SQLite bind indexes start at 1.
        int i = 1;
        for (Integer next : list) {
            if (next == null) {
                compileStatement.P0(i);
            } else {
                compileStatement.x0(i, (long) next.intValue());
            }
            i++;
        }
        this.database.c();
        try {
            compileStatement.D();
            this.database.q();
        } finally {
            this.database.m();
        }
    }

    @Override
    public final void deleteAllSessions() {
        this.database.b();
        f_2 statement = this.deleteAllSessionsStatement.a();
        this.database.c();
        try {
            statement.D();
            this.database.q();
        } finally {
            this.database.m();
            this.deleteAllSessionsStatement.c(statement);
        }
    }

    @Override
    public final void deleteExpiredEvents(long interval, long now) {
        this.database.b();
        f_2 statement = this.deleteExpiredEventsStatement.a();
        // Parameter 1 is added to triggerTimestamp and parameter 2 is the cutoff. For example,
        // interval 1000 and now 5000 delete events triggered before 4000.
        statement.x0(1, interval);
        statement.x0(2, now);
        this.database.c();
        try {
            statement.D();
            this.database.q();
        } finally {
            this.database.m();
            this.deleteExpiredEventsStatement.c(statement);
        }
    }

    @Override
    public final void deleteAllEvents() {
        this.database.b();
        f_2 statement = this.deleteAllEventsStatement.a();
        this.database.c();
        try {
            statement.D();
            this.database.q();
        } finally {
            this.database.m();
            this.deleteAllEventsStatement.c(statement);
        }
    }

    @Override
    public final void updateSession(SessionModel sessionModel) {
        this.database.b();
        this.database.c();
        try {
            this.sessionUpdateAdapter.e(sessionModel);
            this.database.q();
        } finally {
            this.database.m();
        }
    }

    @Override
    public final void deleteExpiredSessions(long interval, long now) {
        this.database.b();
        f_2 statement = this.deleteExpiredSessionsStatement.a();
        statement.x0(1, interval);
        statement.x0(2, now);
        this.database.c();
        try {
            statement.D();
            this.database.q();
        } finally {
            this.database.m();
            this.deleteExpiredSessionsStatement.c(statement);
        }
    }

    @Override
    public final ArrayList getTrackingUrls() {
        // Grouping gives one row per tracking URL. A null URL comes back as a null entry.
        s_2 query = s_2.a(0, "SELECT trackingUrl FROM events WHERE lockedTimestamp=0 GROUP BY trackingUrl");
        this.database.b();
        Cursor cursor = d_2.b(this.database, query, false);
        ArrayList arrayList;
        try {
            arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
        } finally {
            cursor.close();
            query.c();
        }
        return arrayList;
    }

    @Override
    public final SessionModel getSession(String podcastUrl) {
        // podcastUrl is the lookup key, even though the interface names the parameter episodeID.
        // Only the first matching row is read, and null is returned when there is no match.
        s_2 query = s_2.a(1, "SELECT * FROM sessions WHERE podcastUrl=?");
        query.n0(1, podcastUrl);
        this.database.b();
        Cursor cursor = d_2.b(this.database, query, false);
        try {
            int podcastUrlIndex = c_2.b(cursor, "podcastUrl");
            int sessionIdIndex = c_2.b(cursor, "sessionId");
            int timestampIndex = c_2.b(cursor, "timestamp");
            int lastreadIndex = c_2.b(cursor, "lastread");
            SessionModel sessionModel = null;
            if (cursor.moveToFirst()) {
                String url = cursor.isNull(podcastUrlIndex) ? null : cursor.getString(podcastUrlIndex);
                String sessionId = cursor.isNull(sessionIdIndex) ? null : cursor.getString(sessionIdIndex);
                sessionModel = new SessionModel(url, sessionId, cursor.getLong(timestampIndex), cursor.getLong(lastreadIndex));
            }
            return sessionModel;
        } finally {
            cursor.close();
            query.c();
        }
    }

    @Override
    public final ArrayList getEventsByTrackingUrl(int limit, String trackingUrl) {
        // Only unlocked events are returned. A null URL binds NULL, and "trackingUrl = NULL"
        // matches nothing, so the result is empty.
        s_2 statement = s_2.a(2,"SELECT * FROM events WHERE lockedTimestamp=0 and trackingUrl=? LIMIT ?");
        if (trackingUrl == null) {
            statement.P0(1);
        } else {
            statement.n0(1, trackingUrl);
        }
        statement.x0(2, limit);
        this.database.b();
        Cursor cursor = d_2.b(this.database, statement, false);
        try {
            int idIndex = c_2.b(cursor, "id");
            int sessionIdIndex = c_2.b(cursor, "sessionId");
            int trackingUrlIndex = c_2.b(cursor, "trackingUrl");
            int eventTimeIndex = c_2.b(cursor, "eventTime");
            int triggerTimestampIndex = c_2.b(cursor, "triggerTimestamp");
            int topLevelParamsIndex = c_2.b(cursor, "topLevelParams");
            int customParamsIndex = c_2.b(cursor, "customParams");
            int lockedTimestampIndex = c_2.b(cursor, "lockedTimestamp");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                int id = cursor.getInt(idIndex);
                String sessionId = cursor.isNull(sessionIdIndex) ? null : cursor.getString(sessionIdIndex);
                String url = cursor.isNull(trackingUrlIndex) ? null : cursor.getString(trackingUrlIndex);
                String eventTime = cursor.isNull(eventTimeIndex) ? null : cursor.getString(eventTimeIndex);
                long triggerTimestamp = cursor.getLong(triggerTimestampIndex);
                String topLevelParams = cursor.isNull(topLevelParamsIndex) ? null : cursor.getString(topLevelParamsIndex);
                String customParams = cursor.isNull(customParamsIndex) ? null : cursor.getString(customParamsIndex);
                long lockedTimestamp = cursor.getLong(lockedTimestampIndex);
                arrayList.add(new EventModel(id, sessionId, url, eventTime, triggerTimestamp, topLevelParams, customParams, lockedTimestamp));
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.c();
        }
    }

}

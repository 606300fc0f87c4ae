/*
 * Runs every read and write on the events and sessions tables through one RoomDatabase. Each write
 * asserts it is not inside a suspending transaction, then runs between beginTransaction and
 * endTransaction, and is committed only if setTransactionSuccessful was reached. Shared statements
 * are acquired before the transaction and released in finally, so their compiled SQL is reused.
 * Reads acquire a pooled RoomSQLiteQuery and map the cursor by column name. They then close the
 * cursor and release the query in finally. An event counts as unlocked when its lockedTimestamp is
 * 0; both event reads return only those rows, and unlockAllEvents resets every positive value to
 * 0.
 */
package app.tracking.db;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.obleno.core.podcast.internal.rad.db.EventModel;
import com.obleno.core.podcast.internal.rad.db.SessionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.room.RoomSQLiteQuery;

public final class TrackingDaoImpl implements TrackingDao {
    /**
     * The single database that supplies transactions and compiled statements to every method. Each
     * adapter and statement below is bound to this same instance.
     */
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

    /**
     * Builds each adapter and shared statement once against the given database, so every call
     * reuses the same objects and their cached compiled SQL.
     */
    public TrackingDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.sessionInsertAdapter = new SessionInsertAdapter(roomDatabase);
        this.eventInsertAdapter = new EventInsertAdapter(roomDatabase);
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

    /**
     * Writes every column of the row whose id equals the model's id; if no row has that id,
     * nothing changes. A constraint conflict throws out of handle before setTransactionSuccessful,
     * so endTransaction rolls the work back.
     */
    @Override
    public final void updateEvent(EventModel eventModel) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            eventUpdateAdapter.handle(eventModel);
            // This is reached only when the write did not throw. The endTransaction in finally
            // commits if it was reached and rolls back otherwise.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Adds one event row. An id of 0 becomes NULL in the SQL, and a row that hits a constraint
     * conflict is skipped without an exception.
     */
    @Override
    public final void insertEvent(EventModel eventModel) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            eventInsertAdapter.insert(eventModel);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts the session or, on a unique-key conflict, replaces the existing row. Calling it
     * twice with the same key leaves one row holding the latest values.
     */
    @Override
    public final void insertSession(SessionModel sessionModel) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            sessionInsertAdapter.insert(sessionModel);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sets lockedTimestamp to 0 on every row where it is positive. Those events then become
     * visible again to getTrackingUrls and getEventsByTrackingUrl.
     */
    @Override
    public final void unlockAllEvents() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.resetLockStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Releasing after endTransaction returns the statement to its shared slot even when
            // execution threw. Without the release, later acquires could not reuse the cached
            // statement.
            this.resetLockStatement.release(statement);
        }
    }

    /**
     * Builds the IN list with one placeholder per element. Because the SQL text depends on the
     * list size, it is compiled on each call instead of using a shared statement. Example: ids [4,
     * 9, 12] give DELETE FROM events WHERE id IN (?,?,?), with 4, 9 and 12 bound to positions 1 to
     * 3.
     */
    @Override
    public final void deleteEventsByIds(List<Integer> list) {
        this.database.assertNotSuspendingTransaction();
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM events WHERE id IN (");
        StringUtil.appendPlaceholders(sb, list.size());
        sb.append(")");
        SupportSQLiteStatement compileStatement = this.database.compileStatement(sb.toString());
        // Placeholder positions are 1-based, so binding starts at 1 and follows the list's
        // iteration order.
        int i = 1;
        for (Integer next : list) {
            // A null element binds NULL, which equals no id, so that element deletes nothing.
            if (next == null) {
                compileStatement.bindNull(i);
            } else {
                compileStatement.bindLong(i, (long) next.intValue());
            }
            i++;
        }
        this.database.beginTransaction();
        try {
            compileStatement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Removes every session row in one statement inside a transaction. The shared statement is
     * reused across calls and released in finally.
     */
    @Override
    public final void deleteAllSessions() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteAllSessionsStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllSessionsStatement.release(statement);
        }
    }

    /**
     * Deletes each event whose triggerTimestamp plus interval is below now; both arguments must
     * use the same unit as triggerTimestamp. Example: with triggerTimestamp 1000 and interval 500,
     * a now of 1600 gives 1500 < 1600 and the row is deleted. A now of 1500 keeps the row, because
     * the comparison is strict.
     */
    @Override
    public final void deleteExpiredEvents(long interval, long now) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteExpiredEventsStatement.acquire();
        // Parameters are bound before the transaction begins, in the order the ? markers appear:
        // the added interval first, the current time second.
        statement.bindLong(1, interval);
        statement.bindLong(2, now);
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteExpiredEventsStatement.release(statement);
        }
    }

    /**
     * Removes every event row, locked or not, in one transaction. The shared statement is returned
     * in finally.
     */
    @Override
    public final void deleteAllEvents() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteAllEventsStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllEventsStatement.release(statement);
        }
    }

    /**
     * Updates the session row whose podcastUrl matches the model's. The same field feeds both SET
     * and WHERE, so this cannot change a stored row's podcastUrl, and a null podcastUrl matches no
     * row.
     */
    @Override
    public final void updateSession(SessionModel sessionModel) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.sessionUpdateAdapter.handle(sessionModel);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Applies the same rule as deleteExpiredEvents, but to lastread: a session is removed once
     * lastread + interval < now. Raising lastread through updateSession therefore delays its
     * removal.
     */
    @Override
    public final void deleteExpiredSessions(long interval, long now) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteExpiredSessionsStatement.acquire();
        statement.bindLong(1, interval);
        statement.bindLong(2, now);
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteExpiredSessionsStatement.release(statement);
        }
    }

    /**
     * Returns each distinct trackingUrl among unlocked events, one entry per GROUP BY group. Rows
     * with a NULL url form their own group and come back as a null entry. When no unlocked event
     * exists, the result is an empty list, not null.
     */
    @Override
    public final ArrayList<String> getTrackingUrls() {
        // The 0 is the number of bind arguments the pooled query needs, because this SQL has no
        // placeholders.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT trackingUrl FROM events WHERE lockedTimestamp=0 GROUP BY trackingUrl", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false);
        ArrayList<String> arrayList;
        try {
            // The list is presized from the cursor's row count, so adding rows does not trigger
            // regrowth.
            arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return arrayList;
    }

    /**
     * Returns the session stored under podcastUrl, or null when no row matches. If several rows
     * match, only the first one the cursor yields is returned.
     */
    @Override
    public final SessionModel getSession(String podcastUrl) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM sessions WHERE podcastUrl=?", 1);
        query.bindString(1, podcastUrl);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false);
        try {
            // Column indexes are resolved by name, so the mapping holds whatever column order
            // SELECT * produces. A missing column throws instead of reading the wrong data.
            int podcastUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "podcastUrl");
            int sessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            int lastreadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastread");
            SessionModel sessionModel = null;
            if (cursor.moveToFirst()) {
                String url = cursor.isNull(podcastUrlIndex) ? null : cursor.getString(podcastUrlIndex);
                String sessionId = cursor.isNull(sessionIdIndex) ? null : cursor.getString(sessionIdIndex);
                sessionModel = new SessionModel(url, sessionId, cursor.getLong(timestampIndex), cursor.getLong(lastreadIndex));
            }
            return sessionModel;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns at most limit unlocked events for one trackingUrl. Their order is not fixed, because
     * the query has no ORDER BY. A null url binds NULL, and trackingUrl=NULL is never true, so the
     * result is then an empty list. In SQLite a negative LIMIT means no limit.
     */
    @Override
    public final ArrayList<EventModel> getEventsByTrackingUrl(int limit, String trackingUrl) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM events WHERE lockedTimestamp=0 and trackingUrl=? LIMIT ?", 2);
        if (trackingUrl == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, trackingUrl);
        }
        // The limit fills the second placeholder, after the url.
        statement.bindLong(2, limit);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, statement, false);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int sessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
            int trackingUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trackingUrl");
            int eventTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventTime");
            int triggerTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "triggerTimestamp");
            int topLevelParamsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "topLevelParams");
            int customParamsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customParams");
            int lockedTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lockedTimestamp");
            ArrayList<EventModel> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Each text column is null-checked so that SQL NULL becomes Java null. The numeric
                // columns id, triggerTimestamp and lockedTimestamp are read directly, without a
                // null check.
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
            statement.release();
        }
    }

}

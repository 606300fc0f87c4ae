/*
 * Reads and writes the events table through Room. Write methods bind values and wrap their work in
 * a transaction that rolls back unless it completes. b, d and i return Flowables that re-query
 * whenever the events table changes. l, o and p return Singles that read on each subscription.
 * Shared statements and entity adapters are built once in the constructor, borrowed per call and
 * handed back in finally blocks so they can be reused. The overrides of e, j and k add a
 * transaction around the inherited work, so it commits as one unit or rolls back if it throws.
 */
package app.events.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;

import com.google.android.gms.internal.ads.DateConverter;
import com.welredor.android.event.db.model.EventEntity;

import io.reactivex.Flowable;
import io.reactivex.internal.operators.single.SingleCreate;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.rx2.RxConvertKt;
import io.reactivex.SingleOnSubscribe;

public final class EventDao extends com.welredor.android.event.db.BaseEventDao {
    /**
     * One database serves every statement and query below; the callables reach it through this
     * field.
     */
    public final RoomDatabase database;
    public final EventInsertAdapter insertAdapter;
    public final EventUpdateAdapter updateAdapter;
    /**
     * Each shared statement is compiled once and reused; whatever a method acquires it releases in
     * a finally block, so the next caller can take it.
     */
    public final EventDeleteByUserStatement deleteByUserStatement;
    public final EventUpdateWelredorStatement updateWelredorStatement;
    public final EventDeleteOldestStatement deleteOldestStatement;

    public EventDao(RoomDatabase database) {
        this.database = database;
        insertAdapter = new EventInsertAdapter(database);
        updateAdapter = new EventUpdateAdapter(database);
        deleteByUserStatement = new EventDeleteByUserStatement(database);
        updateWelredorStatement = new EventUpdateWelredorStatement(database);
        deleteOldestStatement = new EventDeleteOldestStatement(database);
    }

    @Override
    public final void a(String userId) {
        // Room's guard against running this blocking call inside a coroutine transaction.
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = deleteByUserStatement.acquire();
        // A null id binds NULL, and userId = NULL is never true in SQL, so a null call deletes
        // nothing.
        if (userId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, userId);
        }
        // Rolled back unless setTransactionSuccessful is reached, so a failed delete leaves the
        // table as it was.
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByUserStatement.release(statement);
        }
    }

    @Override
    public final Flowable b() {
        // The query stays acquired for the flow's lifetime; EventCountCallable releases it when
        // finalized, not here.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        SELECT count(*) from events\n        ", 0);
        // createFlow watches the events table and reruns the callable after each change, emitting
        // the new count; asFlowable turns that coroutine flow into an Rx Flowable.
        return RxConvertKt.asFlowable(CoroutinesRoom.createFlow(database, false, new String[]{"events"}, new EventCountCallable(this, query)), EmptyCoroutineContext.INSTANCE);
    }

    @Override
    public final int c() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        SELECT count(*) from events\n        ", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false);
        try {
            // Unlike b, this reads once and returns 0 instead of null when no row comes back.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            // Released here because this query serves only this one read.
            query.release();
        }
    }

    @Override
    public final Flowable d() {
        // Counts only rows still marked 'UNPUBLISHED' that have a user; rows with a NULL userId
        // are left out.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "\n        SELECT COUNT(*) from events\n        WHERE welredorId = 'UNPUBLISHED'\n        AND userId is not NULL\n        ", 0);
        return RxConvertKt.asFlowable(CoroutinesRoom.createFlow(database, false, new String[]{"events"}, new UnpublishedEventCountCallable(this, query)), EmptyCoroutineContext.INSTANCE);
    }

    @Override
    public final int e(List<Long> ids) {
        database.beginTransaction();
        int result;
        try {
            // Whatever the inherited e does is committed together, or rolled back together if it
            // throws.
            result = super.e(ids);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    @Override
    public final int f(int number) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = deleteOldestStatement.acquire();
        // Deletes the oldest rows by time, up to number, and returns how many went: with 5 rows,
        // f(3) deletes the 3 earliest and returns 3, and f(10) deletes all 5. f(0) deletes
        // nothing, and a negative number lifts SQLite's LIMIT, removing every row.
        statement.bindLong(1, number);
        database.beginTransaction();
        int deleted;
        try {
            deleted = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteOldestStatement.release(statement);
        }
        return deleted;
    }

    @Override
    public final int g(List<Long> ids) {
        database.assertNotSuspendingTransaction();
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append("        DELETE FROM events");
        builder.append("\n");
        builder.append("        WHERE id IN (");
        // one "?" per id
        StringUtil.appendPlaceholders(builder, ids.size());
        // For ids [4, 9, 12] the text becomes DELETE FROM events WHERE id IN (?,?,?), and each id
        // fills its slot in list order from index 1. An empty list yields IN (), which SQLite
        // accepts and which matches no row.
        String sql = builder.append(")").append("\n").append("        ").toString();
        // Compiled fresh on each call because the number of placeholders changes with the list
        // size.
        SupportSQLiteStatement statement = database.compileStatement(sql);
        int index = 1;
        for (Long id : ids) {
            // A null entry binds NULL, which matches no row in an IN list.
            if (id == null) {
                statement.bindNull(index);
            } else {
                statement.bindLong(index, id);
            }
            index++;
        }
        database.beginTransaction();
        int deleted;
        try {
            deleted = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return deleted;
    }

    @Override
    public final Flowable i() {
        // LIMIT 1 bounds the result rows, and COUNT already returns a single row, so the count
        // still covers every row with a NULL userId.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "\n        SELECT COUNT(*) FROM events\n        WHERE userId is NULL\n        LIMIT 1\n        ", 0);
        return RxConvertKt.asFlowable(CoroutinesRoom.createFlow(database, false, new String[]{"events"}, new UnassignedEventCountCallable(this, query)), EmptyCoroutineContext.INSTANCE);
    }

    @Override
    public final List<Long> j(int i, EventEntity... events) {
        database.beginTransaction();
        List<Long> ids;
        try {
            // The inherited j runs inside the transaction, so its work is committed only if it
            // returns normally.
            ids = super.j(i, events);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return ids;
    }

    @Override
    public final void k(int i) {
        database.beginTransaction();
        try {
            // Same wrapping as j: the inherited k's work is committed only if it returns without
            // throwing.
            super.k(i);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final SingleCreate l(String userId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "\n        SELECT * from events\n        WHERE userId = ?\n        AND welredorId != 'INVALID'\n        ORDER BY time ASC\n        ", 1);
        if (userId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, userId);
        }
        EventsByUserCallable callable = new EventsByUserCallable(this, query);
        // Each subscription runs the query anew on the subscribing thread; an exception thrown by
        // call reaches the subscriber through onError.
        SingleOnSubscribe source = emitter -> emitter.onSuccess(callable.call());
        return new SingleCreate<>(source);
    }

    @Override
    public final void m(long id, Date time, String welredorId) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = updateWelredorStatement.acquire();
        if (welredorId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, welredorId);
        }
        // DateConverter turns the Date into a timestamp; a null result binds NULL into time.
        Long timeValue = DateConverter.dateToTimestamp(time);
        if (timeValue == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, timeValue);
        }
        // Parameter order follows the SQL: welredorId, then time, then id.
        statement.bindLong(3, id);
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateWelredorStatement.release(statement);
        }
    }

    @Override
    public final List n(EventEntity... events) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        List ids;
        try {
            // Returns one row id per entity, in order, so inserting 3 entities gives 3 ids. With
            // OR ABORT, a conflict throws and the transaction drops every insert in the batch.
            ids = insertAdapter.insertAndReturnIdsList(events);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return ids;
    }

    @Override
    public final SingleCreate o() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "\n        SELECT * FROM events\n        WHERE userId is NULL\n        ORDER BY time ASC\n        ", 0);
        UnassignedEventsCallable callable = new UnassignedEventsCallable(this, query);
        SingleOnSubscribe source = emitter -> emitter.onSuccess(callable.call());
        return new SingleCreate<>(source);
    }

    @Override
    public final SingleCreate p() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "\n        SELECT * from events\n        WHERE welredorId = 'UNPUBLISHED'\n        AND userId is not NULL\n        ORDER BY time ASC\n        ", 0);
        UnpublishedEventsCallable callable = new UnpublishedEventsCallable(this, query);
        SingleOnSubscribe source = emitter -> emitter.onSuccess(callable.call());
        return new SingleCreate<>(source);
    }

    @Override
    public final int q(ArrayList events) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        int total;
        try {
            EventUpdateAdapter adapter = updateAdapter;
            // One statement is bound and run once per event within one transaction; if any update
            // throws, none of the earlier ones are kept.
            SupportSQLiteStatement statement = adapter.acquire();
            int updated;
            try {
                // runs the update once per event and sums the changed rows
                Iterator iterator = events.iterator();
                updated = 0;
                while (iterator.hasNext()) {
                    adapter.bind(statement, iterator.next());
                    // The changed-row counts add up: for 3 events whose ids match 1, 1 and 0 rows,
                    // the total is 2.
                    updated += statement.executeUpdateDelete();
                }
            } finally {
                // Released even when binding or updating throws, and before the transaction ends.
                adapter.release(statement);
            }
            total = updated + 0;
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return total;
    }
}

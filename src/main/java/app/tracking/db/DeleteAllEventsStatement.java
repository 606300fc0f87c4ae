/*
 * Supplies a reusable Room statement that deletes every row of the events table, since the
 * condition WHERE 1 is always true.
 */
package app.tracking.db;

import androidx.room.RoomDatabase;

import androidx.room.SharedSQLiteStatement;

public final class DeleteAllEventsStatement extends SharedSQLiteStatement {
    public DeleteAllEventsStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM events WHERE 1";
    }
}

/*
 * Supplies a reusable Room statement that deletes every row of the sessions table, since the
 * condition WHERE 1 is always true.
 */
package app.tracking.db;

import androidx.room.RoomDatabase;

import androidx.room.SharedSQLiteStatement;

public final class DeleteAllSessionsStatement extends SharedSQLiteStatement {
    public DeleteAllSessionsStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM sessions WHERE 1";
    }
}

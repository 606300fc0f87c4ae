/*
 * Supplies a reusable delete that removes each session whose lastread plus the first bound value
 * is below the second bound value.
 */
package app.tracking.db;

import androidx.room.RoomDatabase;

import androidx.room.SharedSQLiteStatement;

public final class DeleteExpiredSessionsStatement extends SharedSQLiteStatement {
    public DeleteExpiredSessionsStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM sessions WHERE lastread+? < ?";
    }
}

/*
 * Supplies a reusable delete that removes each event whose triggerTimestamp plus the first bound
 * value is below the second bound value.
 */
package app.tracking.db;

import androidx.room.RoomDatabase;

import androidx.room.SharedSQLiteStatement;

public final class DeleteExpiredEventsStatement extends SharedSQLiteStatement {
    public DeleteExpiredEventsStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM events WHERE triggerTimestamp+? < ?";
    }
}

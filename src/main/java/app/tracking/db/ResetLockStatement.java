/*
 * Supplies a reusable update that clears event locks by setting every positive lockedTimestamp
 * back to 0.
 */
package app.tracking.db;

import androidx.room.RoomDatabase;

import androidx.room.SharedSQLiteStatement;

public final class ResetLockStatement extends SharedSQLiteStatement {
    public ResetLockStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "UPDATE events SET lockedTimestamp=0 WHERE lockedTimestamp>0";
    }
}

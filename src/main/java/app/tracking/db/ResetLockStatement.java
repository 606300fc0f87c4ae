package app.tracking.db;

import androidx.room.RoomDatabase;

import y2.x_2;

/**
 * Unlocks every locked event so that it can be picked up again.
 */
public final class ResetLockStatement extends x_2 {
    public ResetLockStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        // Zero marks an event as unlocked. Any positive value marks it as locked.
        return "UPDATE events SET lockedTimestamp=0 WHERE lockedTimestamp>0";
    }
}

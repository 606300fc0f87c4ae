package app.tracking.db;

import androidx.room.RoomDatabase;

import y2.x_2;

/**
 * Deletes sessions that have not been read within the interval.
 */
public final class DeleteExpiredSessionsStatement extends x_2 {
    public DeleteExpiredSessionsStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        // The first parameter is the interval and the second is the current time, compared against
        // lastread.
        return "DELETE FROM sessions WHERE lastread+? < ?";
    }
}

package app.tracking.db;

import androidx.room.RoomDatabase;

import y2.x_2;

/**
 * Deletes events older than a caller-supplied interval relative to a caller-supplied time.
 */
public final class DeleteExpiredEventsStatement extends x_2 {
    public DeleteExpiredEventsStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        // The first parameter is the interval and the second is the current time.
        return "DELETE FROM events WHERE triggerTimestamp+? < ?";
    }
}

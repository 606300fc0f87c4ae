package app.tracking.db;

import androidx.room.RoomDatabase;

import y2.x_2;

/**
 * Removes every event, whether locked or not.
 */
public final class DeleteAllEventsStatement extends x_2 {
    public DeleteAllEventsStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        // WHERE 1 matches every row.
        return "DELETE FROM events WHERE 1";
    }
}

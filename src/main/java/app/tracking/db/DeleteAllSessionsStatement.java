package app.tracking.db;

import androidx.room.RoomDatabase;

import y2.x_2;

/**
 * Removes every row in the sessions table.
 */
public final class DeleteAllSessionsStatement extends x_2 {
    public DeleteAllSessionsStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        // WHERE 1 is always true, so every row matches.
        return "DELETE FROM sessions WHERE 1";
    }
}

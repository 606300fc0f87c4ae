package app.events.db;

import androidx.room.RoomDatabase;

import androidx.room.SharedSQLiteStatement;

/**
 * Sets welredorId and time together for one row. The bind order is welredorId, time, id.
 */
public final class EventUpdateWelredorStatement extends SharedSQLiteStatement {
  public EventUpdateWelredorStatement(final RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    final String _query = "\n        UPDATE events\n        SET welredorId = ?, time = ?\n        WHERE id = ?\n        ";
    return _query;
  }
}

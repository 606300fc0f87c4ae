/*
 * Supplies the SQL for EventDao.a, a shared statement that deletes every events row whose userId
 * equals the single bound value.
 */
package app.events.db;

import androidx.room.RoomDatabase;

import androidx.room.SharedSQLiteStatement;

public final class EventDeleteByUserStatement extends SharedSQLiteStatement {
  public EventDeleteByUserStatement(final RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    final String _query = "\n        DELETE FROM events\n        WHERE userId = ?\n        ";
    return _query;
  }
}

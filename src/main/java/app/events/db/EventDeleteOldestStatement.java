/*
 * Supplies the SQL for EventDao.f: the subquery picks the ids of the oldest rows by time, up to
 * the bound limit, and the outer statement deletes those rows.
 */
package app.events.db;

import androidx.room.RoomDatabase;

import androidx.room.SharedSQLiteStatement;

public final class EventDeleteOldestStatement extends SharedSQLiteStatement {
  public EventDeleteOldestStatement(final RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    final String _query = "\n        DELETE FROM events\n        WHERE id IN ( SELECT id\n                      FROM events\n                      ORDER BY time ASC\n                      LIMIT ?)\n    ";
    return _query;
  }
}

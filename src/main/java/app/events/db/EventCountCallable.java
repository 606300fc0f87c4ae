/*
 * Gives EventDao.b's flow its value: it reads column 0 of the first row of the events count query
 * and returns it as an Integer.
 */
package app.events.db;

import android.database.Cursor;

import java.util.concurrent.Callable;

import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

public final class EventCountCallable implements Callable {
  public final RoomSQLiteQuery query;

  public final EventDao dao;

  public EventCountCallable(final EventDao dao, final RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public final Object call() throws Exception {
    final Cursor cursor = DBUtil.query(dao.database, query, false);
    try {
      final Integer _result;
      // COUNT(*) yields one row, but an empty cursor or a NULL value still gives null here rather
      // than 0.
      if (cursor.moveToFirst()) {
        final Integer _tmp;
        if (cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public final void finalize() {
    // The flow may run call many times, so the query is released only once the callable is
    // collected.
    query.release();
  }
}

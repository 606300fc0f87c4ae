/*
 * Computes the count for the flow built in EventDao.d. It reads column 0 of the first row of the
 * query over rows marked 'UNPUBLISHED' that have a user, and returns it as an Integer, or null if
 * there is no row or the value is NULL.
 */
package app.events.db;

import android.database.Cursor;

import java.util.concurrent.Callable;

import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

public final class UnpublishedEventCountCallable implements Callable {
  public final RoomSQLiteQuery query;

  public final EventDao dao;

  public UnpublishedEventCountCallable(final EventDao dao, final RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public final Object call() throws Exception {
    final Cursor cursor = DBUtil.query(dao.database, query, false);
    try {
      final Integer _result;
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
    // The flow may invoke call repeatedly, so the query is released only when the callable is
    // collected.
    query.release();
  }
}

/*
 * Loads the events rows marked 'UNPUBLISHED' that have a userId for the Single built in
 * EventDao.p, turning each into an EventEntity in time order, oldest first. This is the same row
 * set that EventDao.d counts. All reading happens in one transaction that is marked successful
 * only after the full list is built, and the cursor is closed before it ends. The callable owns
 * the query and frees it in finalize, since each subscription may run call again.
 */
package app.events.db;

import android.database.Cursor;

import com.google.android.gms.internal.ads.DateConverter;
import com.welredor.android.event.db.model.EventEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import json.JsonMapConverter;
import lists.JsonListConverter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

public final class UnpublishedEventsCallable implements Callable {
  public final RoomSQLiteQuery query;

  public final EventDao dao;

  public UnpublishedEventsCallable(final EventDao dao, final RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public final Object call() throws Exception {
    // An exception while reading any row leaves the transaction unmarked, so it ends without
    // success.
    dao.database.beginTransaction();
    try {
      final Cursor cursor = DBUtil.query(dao.database, query, false);
      try {
        // Each column index is found by name once, ahead of the loop; an absent column throws
        // IllegalArgumentException.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
        final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
        final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
        final int _cursorIndexOfVisitId = CursorUtil.getColumnIndexOrThrow(cursor, "visitId");
        final int _cursorIndexOfSegments = CursorUtil.getColumnIndexOrThrow(cursor, "segments");
        final int _cursorIndexOfProperties = CursorUtil.getColumnIndexOrThrow(cursor, "properties");
        final int _cursorIndexOfWelredorId = CursorUtil.getColumnIndexOrThrow(cursor, "welredorId");
        // Presized to the cursor's row count to avoid regrowing while rows are added.
        final List<EventEntity> _result = new ArrayList<EventEntity>(cursor.getCount());
        while(cursor.moveToNext()) {
          final EventEntity _item;
          final long _tmpId;
          // id is taken as is; the other columns turn a NULL into null before use.
          _tmpId = cursor.getLong(_cursorIndexOfId);
          final String _tmpUserId;
          if (cursor.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = cursor.getString(_cursorIndexOfUserId);
          }
          final String _tmpName;
          if (cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = cursor.getString(_cursorIndexOfName);
          }
          final Date _tmpTime;
          final Long _tmp;
          if (cursor.isNull(_cursorIndexOfTime)) {
            _tmp = null;
          } else {
            _tmp = cursor.getLong(_cursorIndexOfTime);
          }
          // The timestamp, or null, is converted to a Date by DateConverter.
          _tmpTime = DateConverter.fromTimestamp(_tmp);
          final String _tmpSessionId;
          if (cursor.isNull(_cursorIndexOfSessionId)) {
            _tmpSessionId = null;
          } else {
            _tmpSessionId = cursor.getString(_cursorIndexOfSessionId);
          }
          final String _tmpVisitId;
          if (cursor.isNull(_cursorIndexOfVisitId)) {
            _tmpVisitId = null;
          } else {
            _tmpVisitId = cursor.getString(_cursorIndexOfVisitId);
          }
          final List<String> _tmpSegments;
          final String _tmp_1;
          if (cursor.isNull(_cursorIndexOfSegments)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = cursor.getString(_cursorIndexOfSegments);
          }
          // Stored text for segments and properties is parsed by JsonListConverter and
          // JsonMapConverter; NULL columns hand them null.
          _tmpSegments = JsonListConverter.toList(_tmp_1);
          final Map<String, Object> _tmpProperties;
          final String _tmp_2;
          if (cursor.isNull(_cursorIndexOfProperties)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = cursor.getString(_cursorIndexOfProperties);
          }
          _tmpProperties = JsonMapConverter.toMap(_tmp_2);
          final String _tmpWelredorId;
          if (cursor.isNull(_cursorIndexOfWelredorId)) {
            _tmpWelredorId = null;
          } else {
            _tmpWelredorId = cursor.getString(_cursorIndexOfWelredorId);
          }
          // Values go to the constructor in column order: id, userId, name, time, sessionId,
          // visitId, segments, properties, welredorId.
          _item = new EventEntity(_tmpId,_tmpUserId,_tmpName,_tmpTime,_tmpSessionId,_tmpVisitId,_tmpSegments,_tmpProperties,_tmpWelredorId);
          _result.add(_item);
        }
        dao.database.setTransactionSuccessful();
        // Handed back only once the transaction is marked successful; the finally blocks then
        // close the cursor and end the transaction.
        return _result;
      } finally {
        cursor.close();
      }
    } finally {
      dao.database.endTransaction();
    }
  }

  @Override
  public final void finalize() {
    // Kept until finalize so every subscription can rerun the same query.
    query.release();
  }
}

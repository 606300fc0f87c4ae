/*
 * Builds and binds the INSERT that EventDao.n uses to add events. It maps an EventEntity's fields
 * onto the nine columns in order, and Room calls bind once per entity before each execution.
 */
package app.events.db;

import androidx.room.RoomDatabase;

import com.google.android.gms.internal.ads.DateConverter;
import com.welredor.android.event.db.model.EventEntity;
import com.squareup.moshi.JsonAdapter;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import json.JsonMapConverter;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;

public final class EventInsertAdapter extends EntityInsertionAdapter {
  public EventInsertAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    // nullif(?, 0) writes NULL in place of an id of 0; OR ABORT makes a constraint conflict throw
    // and undo the current statement.
    return "INSERT OR ABORT INTO `events` (`id`,`userId`,`name`,`time`,`sessionId`,`visitId`,`segments`,`properties`,`welredorId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void bind(final SupportSQLiteStatement statement, final Object o) {
    final EventEntity value = (EventEntity) o;
    statement.bindLong(1, value.a);
    if (value.b == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, value.b);
    }
    if (value.c == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, value.c);
    }
    final Long _tmp;
    // DateConverter maps the Date to a timestamp; a null timestamp binds NULL.
    _tmp = DateConverter.dateToTimestamp(value.d);
    if (_tmp == null) {
      statement.bindNull(4);
    } else {
      statement.bindLong(4, _tmp);
    }
    if (value.e == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, value.e);
    }
    if (value.f == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, value.f);
    }
    Intrinsics.checkNotNullParameter(value.g, "value");
    // Segments are joined with commas, with no prefix, suffix or limit, so a list of x and y is
    // stored as x,y; a null list fails the check above before anything is bound.
    statement.bindString(7, kotlin.collections.CollectionsKt.joinToString(value.g, ",", "", "", -1, "...", null));
    final JsonAdapter<Map<String, Object>> mapAdapter = JsonMapConverter.mapAdapter;
    // Properties are stored as the text JsonMapConverter.fromMap makes from the map.
    statement.bindString(8, JsonMapConverter.fromMap(value.h));
    if (value.i == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, value.i);
    }
  }
}

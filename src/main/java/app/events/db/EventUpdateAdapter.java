/*
 * Builds and binds the UPDATE that EventDao.q runs once per entity, rewriting all nine columns of
 * the row whose id matches the entity's.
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
import androidx.room.EntityDeletionOrUpdateAdapter;

public final class EventUpdateAdapter extends EntityDeletionOrUpdateAdapter {
  public EventUpdateAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    // WHERE id takes a tenth parameter; OR ABORT makes a conflicting update throw, which in q
    // rolls back the whole batch.
    return "UPDATE OR ABORT `events` SET `id` = ?,`userId` = ?,`name` = ?,`time` = ?,`sessionId` = ?,`visitId` = ?,`segments` = ?,`properties` = ?,`welredorId` = ? WHERE `id` = ?";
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
    // Segments go in as one comma-joined string with no limit, so a list of x and y becomes x,y; a
    // null list throws at the check above instead.
    statement.bindString(7, kotlin.collections.CollectionsKt.joinToString(value.g, ",", "", "", -1, "...", null));
    final JsonAdapter<Map<String, Object>> mapAdapter = JsonMapConverter.mapAdapter;
    // Properties are written as the text JsonMapConverter.fromMap produces.
    statement.bindString(8, JsonMapConverter.fromMap(value.h));
    if (value.i == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, value.i);
    }
    // value.a fills both the new id and the match in WHERE, so the row's id stays the same.
    statement.bindLong(10, value.a);
  }
}

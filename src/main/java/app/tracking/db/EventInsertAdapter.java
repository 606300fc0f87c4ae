/*
 * Maps an EventModel onto the eight placeholders of an INSERT OR IGNORE into events. The binding
 * order matches the column list in createQuery. Room's insertion adapter calls bind on its shared
 * compiled statement for each insert, so the positions here and in the SQL must change together.
 */
package app.tracking.db;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.obleno.core.podcast.internal.rad.db.EventModel;

import androidx.room.EntityInsertionAdapter;

public final class EventInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        EventModel eventModel = (EventModel) entity;
        // The id fills position 1, where nullif turns 0 into NULL, so a model whose id is 0 is
        // inserted without an explicit id.
        statement.bindLong(1, eventModel.id);
        String sessionId = eventModel.sessionId;
        // A nullable string binds SQL NULL instead of passing null to bindString. The same rule is
        // repeated for each text column.
        if (sessionId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, sessionId);
        }
        String trackingUrl = eventModel.trackingUrl;
        if (trackingUrl == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, trackingUrl);
        }
        String eventTime = eventModel.eventTime;
        if (eventTime == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, eventTime);
        }
        statement.bindLong(5, eventModel.triggerTimestamp);
        String topLevelParams = eventModel.topLevelParams;
        if (topLevelParams == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, topLevelParams);
        }
        String customParams = eventModel.customParams;
        if (customParams == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, customParams);
        }
        statement.bindLong(8, eventModel.lockedTimestamp);
    }

    public EventInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // OR IGNORE turns a row that hits a constraint conflict, such as an id already present,
        // into a silent no-op instead of an error.
        return "INSERT OR IGNORE INTO `events` (`id`,`sessionId`,`trackingUrl`,`eventTime`,`triggerTimestamp`,`topLevelParams`,`customParams`,`lockedTimestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }
}

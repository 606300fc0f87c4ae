/*
 * Maps an EventModel onto an UPDATE OR ABORT of events. Positions 1 to 8 set every column in
 * column-list order, and position 9 selects the row by id. Room's update adapter binds and
 * executes this statement for each model passed to handle, so any change to the SQL needs the
 * matching change in bind.
 */
package app.tracking.db;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.obleno.core.podcast.internal.rad.db.EventModel;

import androidx.room.EntityDeletionOrUpdateAdapter;

public final class EventUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        EventModel eventModel = (EventModel) entity;
        statement.bindLong(1, eventModel.id);
        String sessionId = eventModel.sessionId;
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
        // The id is bound twice. Position 1 rewrites it to the same value in SET, and position 9
        // picks the row in WHERE. An id with no stored row updates nothing.
        statement.bindLong(9, eventModel.id);
    }

    public EventUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint conflict throw and undoes this statement's changes.
        return "UPDATE OR ABORT `events` SET `id` = ?,`sessionId` = ?,`trackingUrl` = ?,`eventTime` = ?,`triggerTimestamp` = ?,`topLevelParams` = ?,`customParams` = ?,`lockedTimestamp` = ? WHERE `id` = ?";
    }
}

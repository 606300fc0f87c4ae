package com.welredor.android.event.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.events.db.EventDao;

import com.welredor.android.event.db.model.EventEntity;

/**
 * The SDK's event store: the events tracked on this device until they are published.
 */
@Database(entities = {EventEntity.class}, version = 1, exportSchema = false)
public abstract class EventDatabase extends RoomDatabase {
    public static final String NAME = "welredor-events.db";

    public abstract EventDao eventDao();

    public static EventDatabase create(Context context) {
        return Room.databaseBuilder(context.getApplicationContext(), EventDatabase.class, NAME).build();
    }
}

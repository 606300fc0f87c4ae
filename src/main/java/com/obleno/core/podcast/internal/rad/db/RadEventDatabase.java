package com.obleno.core.podcast.internal.rad.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.tracking.db.TrackingDao;

/**
 * The RAD store (file obleno-rad-database.db): podcast listening sessions and the events waiting
 * to be reported.
 */
@Database(entities = {EventModel.class, SessionModel.class}, version = 1, exportSchema = false)
public abstract class RadEventDatabase extends RoomDatabase {
    public abstract TrackingDao eventDao();
}

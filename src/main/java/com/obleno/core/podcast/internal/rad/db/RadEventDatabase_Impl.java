package com.obleno.core.podcast.internal.rad.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.tracking.db.TrackingDao;
import app.tracking.db.TrackingDaoImpl;

/**
 * What Room's annotation processor makes of RadEventDatabase (this build runs no processor).
 */
public final class RadEventDatabase_Impl extends RadEventDatabase {
    private volatile TrackingDao trackingDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` TEXT, `trackingUrl` TEXT, `eventTime` TEXT, `triggerTimestamp` INTEGER NOT NULL, `topLevelParams` TEXT, `customParams` TEXT, `lockedTimestamp` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `sessions` (`podcastUrl` TEXT NOT NULL, `sessionId` TEXT, `timestamp` INTEGER NOT NULL, `lastread` INTEGER NOT NULL, PRIMARY KEY(`podcastUrl`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `events`");
                db.execSQL("DROP TABLE IF EXISTS `sessions`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, "obleno-rad-1", "obleno-rad-1");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "events", "sessions");
    }

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `events`");
            db.execSQL("DELETE FROM `sessions`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public TrackingDao eventDao() {
        if (trackingDao == null) {
            synchronized (this) {
                if (trackingDao == null) {
                    trackingDao = new TrackingDaoImpl(this);
                }
            }
        }
        return trackingDao;
    }
}

package com.obleno.mercury.plugin.internal.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * What Room's annotation processor makes of MercuryEventDatabase (this build runs no processor).
 */
public final class MercuryEventDatabase_Impl extends MercuryEventDatabase {
    private volatile MercuryEventDao mercuryEventDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `mercury_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `topic` TEXT NOT NULL, `payload` BLOB NOT NULL, `clientFields` BLOB NOT NULL)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `mercury_events`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, "mercury-events-1", "mercury-events-1");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "mercury_events");
    }

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `mercury_events`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public MercuryEventDao mercuryEventDao() {
        if (mercuryEventDao == null) {
            synchronized (this) {
                if (mercuryEventDao == null) {
                    mercuryEventDao = new MercuryEventDao(this);
                }
            }
        }
        return mercuryEventDao;
    }
}

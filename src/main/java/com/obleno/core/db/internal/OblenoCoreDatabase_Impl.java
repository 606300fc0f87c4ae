/*
 * A Room database with a single table, AWSPinpointTask, holding an autoincrement key, a required
 * uuid and an optional payload. createOpenHelper wires a schema-version-1 delegate into the
 * configured SQLite helper factory. That delegate creates or drops the table, runs the registered
 * callbacks and checks on open that the existing table matches the expected columns.
 * clearAllTables empties the table and then compacts the file. The invalidation tracker watches
 * this one table, and getAdDao lazily builds one shared DAO.
 */
package com.obleno.core.db.internal;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import dao.AdDao;
import dao.AdDaoImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class OblenoCoreDatabase_Impl extends OblenoCoreDatabase {
    /**
     * Cached DAO filled on first use by getAdDao. It is volatile so the unlocked first read sees
     * an instance fully built by another thread.
     */
    public volatile AdDaoImpl _awsPinpointTaskDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Delegate(1) sets the schema version to 1. The two strings passed after the delegate are
        // identity hashes that RoomOpenHelper checks against the value stored in
        // room_master_table.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `AWSPinpointTask` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `payload` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash that RoomOpenHelper compares on each later open. It
                // must equal the first hash passed to the helper, or opening the database fails.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5967b44948d2ac0c0f76514065562865')");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase _db) {
                // The table is dropped first and then every registered callback is told of the
                // destructive migration. mCallbacks is null when no callbacks were registered, so
                // it is checked first.
                _db.execSQL("DROP TABLE IF EXISTS `AWSPinpointTask`");
                if (OblenoCoreDatabase_Impl.this.mCallbacks != null) {
                    int _size = OblenoCoreDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        OblenoCoreDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase _db) {
                if (OblenoCoreDatabase_Impl.this.mCallbacks != null) {
                    int _size = OblenoCoreDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        OblenoCoreDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker is set up, since the tracker
                // works on the open database. Callbacks run last, so they see it ready.
                OblenoCoreDatabase_Impl.this.mDatabase = _db;
                OblenoCoreDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (OblenoCoreDatabase_Impl.this.mCallbacks != null) {
                    int _size = OblenoCoreDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        OblenoCoreDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public final void onPostMigrate(SupportSQLiteDatabase _db) {
                // Removes any leftover full-text-search sync triggers after a migration.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The expected columns, given by name, type, not-null flag and primary key
                // position: key is primary key 1, and the others are 0 (not part of the key).
                final HashMap<String, TableInfo.Column> _columnsAWSPinpointTask = new HashMap<String, TableInfo.Column>(3);
                _columnsAWSPinpointTask.put("key", new TableInfo.Column("key", "INTEGER", true, 1, null, 1));
                _columnsAWSPinpointTask.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, 1));
                _columnsAWSPinpointTask.put("payload", new TableInfo.Column("payload", "TEXT", false, 0, null, 1));
                final HashSet _foreignKeysAWSPinpointTask = new HashSet(0);
                final HashSet _indicesAWSPinpointTask = new HashSet(0);
                final TableInfo _infoAWSPinpointTask = new TableInfo("AWSPinpointTask", _columnsAWSPinpointTask, _foreignKeysAWSPinpointTask, _indicesAWSPinpointTask);
                final TableInfo _existingAWSPinpointTask = TableInfo.read(_db, "AWSPinpointTask");
                // Any difference in the columns, foreign keys or indices fails validation, with a
                // message that shows both the expected and the found table.
                if (!_infoAWSPinpointTask.equals(_existingAWSPinpointTask)) {
                    return new RoomOpenHelper.ValidationResult(false, "AWSPinpointTask(com.obleno.core.analytics.internal.model.AWSPinpointTask).\n"
                            + " Expected:\n" + _infoAWSPinpointTask + "\n"
                            + " Found:\n" + _existingAWSPinpointTask);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5967b44948d2ac0c0f76514065562865", "5edb9cb29cd9a168c3867b6fd7631c7f");
        final Context _context = config.context;
        final String _name = config.name;
        // A context is required to build the SQLite configuration, so a null context fails here
        // before any helper is made.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openHelper).build();
        // The factory from the configuration builds the real helper, and _openHelper receives its
        // create, open and migrate callbacks.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Blocking database work is refused on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a transaction, and endTransaction in finally closes it even
            // if the delete throws.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `AWSPinpointTask`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint writes the changes into the main file. VACUUM runs only when
            // no outer transaction is still open, because SQLite cannot vacuum inside a
            // transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only AWSPinpointTask is observed; there are no shadow tables or views to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AWSPinpointTask");
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // The DAO declares no type converters, so its list is empty.
        _typeConvertersMap.put(AdDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final AdDao getAdDao() {
        // Fast path without a lock. The check is repeated inside synchronized so that concurrent
        // first callers share a single AdDaoImpl.
        if (_awsPinpointTaskDao != null) {
            return _awsPinpointTaskDao;
        } else {
            synchronized (this) {
                if(_awsPinpointTaskDao == null) {
                    _awsPinpointTaskDao = new AdDaoImpl(this);
                }
                return _awsPinpointTaskDao;
            }
        }
    }
}

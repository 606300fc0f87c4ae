package com.norrilor.serendipity;

import android.content.Context;

import java.io.File;

import net.sqlcipher.DatabaseErrorHandler;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Opens a SQLCipher helper's database as the framework's SQLite under Robolectric (see ShadowCipherDatabase). */
@Implements(value = SQLiteOpenHelper.class, isInAndroidSdk = false)
public class ShadowCipherOpenHelper {
    @RealObject
    SQLiteOpenHelper real;
    private Context context;
    private String name;
    private int version;

    @Implementation
    protected void __constructor__(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    @Implementation
    protected void __constructor__(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version,
                                   final SQLiteDatabaseHook hook) {
        __constructor__(context, name, factory, version);
    }

    @Implementation
    protected void __constructor__(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version,
                                   final SQLiteDatabaseHook hook, final DatabaseErrorHandler errorHandler) {
        __constructor__(context, name, factory, version);
    }

    private synchronized SQLiteDatabase open() {
        final File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        final android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        final SQLiteDatabase cipher = ShadowCipherDatabase.wrap(db);
        final int current = db.getVersion();
        if (current != version) {
            db.beginTransaction();
            try {
                if (current == 0) {
                    real.onCreate(cipher);
                } else {
                    real.onUpgrade(cipher, current, version);
                }
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return cipher;
    }

    @Implementation
    protected SQLiteDatabase getWritableDatabase(final String password) {
        return open();
    }

    @Implementation
    protected SQLiteDatabase getReadableDatabase(final String password) {
        return open();
    }

    @Implementation
    protected SQLiteDatabase getWritableDatabase(final char[] password) {
        return open();
    }

    @Implementation
    protected SQLiteDatabase getReadableDatabase(final char[] password) {
        return open();
    }

    @Implementation
    protected void close() {
    }
}

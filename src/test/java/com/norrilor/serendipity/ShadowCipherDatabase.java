package com.norrilor.serendipity;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;
import java.lang.reflect.Proxy;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * SQLCipher's native library is built for Android only and can't load on the test JVM: under
 * Robolectric its databases are the framework's SQLite (unencrypted), with the same API.
 */
@Implements(value = SQLiteDatabase.class, isInAndroidSdk = false)
public class ShadowCipherDatabase {
    @RealObject
    SQLiteDatabase real;
    android.database.sqlite.SQLiteDatabase db;

    static SQLiteDatabase wrap(final android.database.sqlite.SQLiteDatabase db) {
        final SQLiteDatabase cipher = new SQLiteDatabase(db.getPath(), new char[0], null, 0);
        ((ShadowCipherDatabase) Shadow.extract(cipher)).db = db;
        return cipher;
    }

    static Cursor cursor(final android.database.Cursor cursor) {
        return (Cursor) Proxy.newProxyInstance(Cursor.class.getClassLoader(), new Class<?>[]{Cursor.class},
                (proxy, method, args) -> method.invoke(cursor, args));
    }

    @Implementation
    protected void __constructor__(final String path, final char[] password, final SQLiteDatabase.CursorFactory factory, final int flags) {
    }

    @Implementation
    protected static void loadLibs(final Context context) {
    }

    @Implementation
    protected static void loadLibs(final Context context, final File workingDir) {
    }

    @Implementation
    protected void beginTransaction() {
        db.beginTransaction();
    }

    @Implementation
    protected void endTransaction() {
        db.endTransaction();
    }

    @Implementation
    protected void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    @Implementation
    protected boolean inTransaction() {
        return db.inTransaction();
    }

    @Implementation
    protected void close() {
        db.close();
    }

    @Implementation
    protected boolean isOpen() {
        return db.isOpen();
    }

    @Implementation
    protected int getVersion() {
        return db.getVersion();
    }

    @Implementation
    protected void setVersion(final int version) {
        db.setVersion(version);
    }

    @Implementation
    protected void execSQL(final String sql) {
        db.execSQL(sql);
    }

    @Implementation
    protected void execSQL(final String sql, final Object[] args) {
        db.execSQL(sql, args);
    }

    @Implementation
    protected Cursor query(final String table, final String[] columns, final String selection, final String[] args,
                           final String groupBy, final String having, final String orderBy) {
        return cursor(db.query(table, columns, selection, args, groupBy, having, orderBy));
    }

    @Implementation
    protected Cursor query(final String table, final String[] columns, final String selection, final String[] args,
                           final String groupBy, final String having, final String orderBy, final String limit) {
        return cursor(db.query(table, columns, selection, args, groupBy, having, orderBy, limit));
    }

    @Implementation
    protected Cursor query(final boolean distinct, final String table, final String[] columns, final String selection,
                           final String[] args, final String groupBy, final String having, final String orderBy, final String limit) {
        return cursor(db.query(distinct, table, columns, selection, args, groupBy, having, orderBy, limit));
    }

    @Implementation
    protected Cursor rawQuery(final String sql, final String[] args) {
        return cursor(db.rawQuery(sql, args));
    }

    @Implementation
    protected long insert(final String table, final String nullColumnHack, final ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    @Implementation
    protected long replace(final String table, final String nullColumnHack, final ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    @Implementation
    protected int delete(final String table, final String where, final String[] args) {
        return db.delete(table, where, args);
    }

    @Implementation
    protected int update(final String table, final ContentValues values, final String where, final String[] args) {
        return db.update(table, values, where, args);
    }

    @Implementation
    protected SQLiteStatement compileStatement(final String sql) {
        final SQLiteStatement statement = ReflectionHelpers.callConstructor(SQLiteStatement.class,
                ReflectionHelpers.ClassParameter.from(SQLiteDatabase.class, real),
                ReflectionHelpers.ClassParameter.from(String.class, sql));
        ((ShadowCipherProgram) Shadow.extract(statement)).statement = db.compileStatement(sql);
        return statement;
    }
}

package com.norrilor.serendipity;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteProgram;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A compiled SQLCipher statement under Robolectric: the framework's statement (see ShadowCipherDatabase). */
@Implements(value = SQLiteProgram.class, isInAndroidSdk = false)
public class ShadowCipherProgram {
    android.database.sqlite.SQLiteStatement statement;

    @Implementation
    protected void __constructor__(final SQLiteDatabase db, final String sql) {
    }

    @Implementation
    protected void bindNull(final int index) {
        statement.bindNull(index);
    }

    @Implementation
    protected void bindLong(final int index, final long value) {
        statement.bindLong(index, value);
    }

    @Implementation
    protected void bindDouble(final int index, final double value) {
        statement.bindDouble(index, value);
    }

    @Implementation
    protected void bindString(final int index, final String value) {
        statement.bindString(index, value);
    }

    @Implementation
    protected void bindBlob(final int index, final byte[] value) {
        statement.bindBlob(index, value);
    }

    @Implementation
    protected void clearBindings() {
        statement.clearBindings();
    }

    @Implementation
    protected void close() {
        statement.close();
    }
}

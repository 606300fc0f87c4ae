package com.norrilor.serendipity;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** See ShadowCipherProgram. */
@Implements(value = SQLiteStatement.class, isInAndroidSdk = false)
public class ShadowCipherStatement extends ShadowCipherProgram {

    @Implementation
    protected void __constructor__(final SQLiteDatabase db, final String sql) {
    }

    @Implementation
    protected void execute() {
        statement.execute();
    }

    @Implementation
    protected long executeInsert() {
        return statement.executeInsert();
    }

    @Implementation
    protected int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Implementation
    protected long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    @Implementation
    protected String simpleQueryForString() {
        return statement.simpleQueryForString();
    }
}

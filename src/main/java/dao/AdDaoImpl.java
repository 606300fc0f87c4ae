package dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obleno.core.analytics.internal.model.AWSPinpointTask;

/**
 * What Room's annotation processor makes of AdDao (this build runs no processor).
 */
public final class AdDaoImpl implements AdDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<AWSPinpointTask> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<AWSPinpointTask> deletionAdapter;

    public AdDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<AWSPinpointTask>(database) {
            @Override
            protected String createQuery() {
                return "INSERT OR ABORT INTO `AWSPinpointTask` (`key`,`uuid`,`payload`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, AWSPinpointTask entity) {
                statement.bindLong(1, entity.getKey());
                statement.bindString(2, entity.getWorkUUID());
                if (entity.getEventsPb() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getEventsPb());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AWSPinpointTask>(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `AWSPinpointTask` WHERE `key` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, AWSPinpointTask entity) {
                statement.bindLong(1, entity.getKey());
            }
        };
    }

    @Override
    public void insertAWSPinpointTask(AWSPinpointTask task) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(task);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public AWSPinpointTask getAWSPinpointTask(String uuid) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM AWSPinpointTask WHERE uuid = ? LIMIT 1", 1);
        query.bindString(1, uuid);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            final int key = CursorUtil.getColumnIndexOrThrow(cursor, "key");
            final int uuidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            final int payload = CursorUtil.getColumnIndexOrThrow(cursor, "payload");
            return new AWSPinpointTask(cursor.getInt(key), cursor.getString(uuidColumn), cursor.isNull(payload) ? null : cursor.getString(payload));
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteAWSPinpointTask(AWSPinpointTask task) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deletionAdapter.handle(task);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}

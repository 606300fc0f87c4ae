/*
 * Stores visited clusters in an encrypted SQLCipher table, one row per cluster, with its tags and
 * journey events saved as JSON text. Each instance unlocks the database with a key that is fetched
 * once per process and kept in a static field for later instances. Each public data method opens
 * the database itself, does its work and closes it again in a finally block. Any exception is
 * swallowed, so callers get no error signal: a failed insert or delete rolls back its transaction,
 * and a failed read returns whatever list was built so far. The read path returns the most recent
 * VISITED cluster together with every row that ends at or after it.
 */
package app.analytics;

import android.content.Context;
import android.database.Cursor;

import com.norrilor.serendipity.internal.lifecycle.cluster.VisitedCluster;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import android.database.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;
import app.security.DatabaseKeyProvider;

public final class VisitedClusterDatabase extends SQLiteOpenHelper {

    /**
     * Projection used by both queries; cursor reads index into it by position (6 is end, 8 the
     * type, 9 the tags, 10 the events, 11 the duration), so reordering it changes what
     * getVisitedClusters reads.
     */
    public static final String[] columns = {
            "_id",
            "visited_cluster_id",
            "visited_cluster_label",
            "latitude",
            "longitude",
            "start",
            "end",
            "offset",
            "visited_cluster_type",
            "visited_cluster_tags",
            "journey_events",
            "duration"
    };
    /**
     * Shared by all instances in the process; the first constructor call fills it and later
     * instances reuse it without asking the key provider again.
     */
    public static String sharedKey = null;
    public final String databaseKey;
    /**
     * Reassigned by openReadable and by each write method; close() acts on whatever handle this
     * field last holds.
     */
    public SQLiteDatabase database;
    public VisitedClusterDatabase(Context context) {
        // Schema version 1; raising it triggers onUpgrade, which discards all stored rows.
        super(context, "visited_cluster_cvc.db", null, 1);

        if (sharedKey == null) {
            // Uses the first element of the key pair as the SQLCipher passphrase.
            sharedKey = (String) DatabaseKeyProvider.getKeyPair(context).first;
            databaseKey = sharedKey;
        } else {
            databaseKey = sharedKey;
        }

        context.getDatabasePath("visited_cluster_cvc.db").getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Tags and journey events are stored as JSON text, and the type column holds the enum
        // constant name so that valueOf can restore it on read.
        database.execSQL("create table visited_cluster_table(_id integer primary key autoincrement, visited_cluster_id text not null, visited_cluster_label text not null, latitude real not null, longitude real not null, start integer default 0, end integer default 0, offset integer default 0, visited_cluster_type text not null, visited_cluster_tags text not null, journey_events text not null, duration integer default 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int i, int i2) {
        // Upgrades do not migrate data: the table is dropped and rebuilt empty.
        database.execSQL("DROP TABLE IF EXISTS visited_cluster_table");
        onCreate(database);
    }

    public void openReadable() {
        database = getReadableDatabase(databaseKey);
    }

    @Override
    public void close() {
        // Closes only the handle held in the database field, so openReadable or a write method
        // must have assigned it first.
        database.close();
    }

    public void insertClusters(ArrayList<VisitedCluster> visitedClusters) {
        try {
            database = getWritableDatabase(databaseKey);
            if (database.isOpen()) {
                Gson gson = new Gson();
                Type eventsType = new JourneyEventListTypeToken().getType();
                Type tagsType = new TagListTypeToken().getType();

                // All inserts share one transaction, so an exception before
                // setTransactionSuccessful leaves none of the list's clusters stored.
                database.beginTransaction();
                String str = "insert into visited_cluster_table (visited_cluster_id, visited_cluster_label, latitude, longitude, start, end, offset, visited_cluster_type, visited_cluster_tags, journey_events, duration) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                // Compiled once and rebound for each cluster; clearBindings resets every parameter
                // after each insert.
                SQLiteStatement statement = database.compileStatement(str);

                // An empty list commits an empty transaction and stores nothing.
                for (VisitedCluster cluster : visitedClusters) {
                    statement.bindString(1, cluster.getVisitedClusterId());
                    statement.bindString(2, cluster.getClusterLabel());
                    statement.bindDouble(3, cluster.getLatitude());
                    statement.bindDouble(4, cluster.getLongitude());
                    statement.bindLong(5, cluster.getStartTime());
                    statement.bindLong(6, cluster.getEndTime());
                    statement.bindLong(7, cluster.getOffset());
                    statement.bindString(8, cluster.getVisitedClusterType().name());
                    statement.bindString(9, gson.toJson(cluster.getClusterTags(), tagsType));
                    statement.bindString(10, gson.toJson(cluster.getJourneyEvents(), eventsType));
                    statement.bindLong(11, cluster.getDuration());
                    statement.executeInsert();
                    statement.clearBindings();
                }

                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            // ignored
        } catch (SQLException e) {
            // ignored
        } catch (Exception e) {
            // ignored
        } finally {
            try {
                if (database.isOpen()) {
                    // Ends the transaction begun above and commits only if
                    // setTransactionSuccessful was reached, then closes the handle.
                    database.endTransaction();
                    close();
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public void deleteClustersBefore(long clusterStart) {
        System.nanoTime();

        try {
            database = getWritableDatabase(databaseKey);
            if (database.isOpen()) {
                database.beginTransaction();

                // Built from a long, so the clause is a plain numeric comparison. For clusterStart
                // 1000 it reads start < 1000, which removes earlier-starting rows and keeps a row
                // starting exactly at 1000.
                String whereClause = "start" + " < " + clusterStart;
                database.delete("visited_cluster_table", whereClause, null);
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            // ignored
        } catch (SQLException e) {
            // ignored
        } catch (Exception e) {
            // ignored
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public ArrayList<VisitedCluster> getVisitedClusters() {
        Cursor cursor;
        long start;
        Gson gson;
        Type typeArguments;
        ArrayList<VisitedCluster> visitedClustersList = new ArrayList<>();

        try {
            openReadable();
            if (database.isOpen()) {

                // Finds the single VISITED row with the greatest end time.
                cursor = database.query(
                        /* table name */     "visited_cluster_table",
                        /* columns */        columns,
                        /* selection */      "visited_cluster_type LIKE ?",
                        /* selectionArgs */  new String[]{VisitedCluster.VisitedClusterType.VISITED.name()},
                        /* groupBy */        null,
                        /* having */         null,
                        /* orderBy */        "end DESC",
                        /* limit */          "1"
                );
                if (cursor.moveToFirst()) {
                    // Index 6 of columns is end, so start holds the end time of that latest
                    // VISITED cluster, not its start column.
                    start = cursor.getLong(6);
                    cursor.close();

                    // Has no type filter: it returns that cluster plus every row of any type
                    // ending at or after it, in ascending end order. For example, VISITED rows
                    // ending at 100 and 200 plus another row ending at 250 yield the rows ending
                    // at 200 and 250.
                    cursor = database.query(
                            /* table name */     "visited_cluster_table",
                            /* columns */        columns,
                            /* selection */      "end >= ?",
                            /* selectionArgs */  new String[]{Long.toString(start)},
                            /* groupBy */        null,
                            /* having */         null,
                            /* orderBy */        "end ASC"
                    );

                    gson = new Gson();
                    typeArguments = new JourneyEventListTypeToken().getType();
                    Type clusterTagsType = new TagListTypeToken().getType();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // The constructor takes duration before offset, so index 11 is passed
                        // ahead of index 7.
                        VisitedCluster visitedCluster = new VisitedCluster(
                                /* visitedClusterId */     cursor.getString(1),
                                /* clusterLabel */          cursor.getString(2),
                                /* latitude */              cursor.getDouble(3),
                                /* longitude */             cursor.getDouble(4),
                                /* startTime */             cursor.getLong(5),
                                /* endTime */               cursor.getLong(6),
                                /* duration */              cursor.getLong(11),
                                /* offset */                cursor.getLong(7)
                        );
                        // valueOf throws on an unknown name; the catch below swallows it, and the
                        // method returns the rows collected before it.
                        visitedCluster.setVisitedClusterType(VisitedCluster.VisitedClusterType.valueOf(cursor.getString(8)));
                        visitedCluster.setJourneyEvents((List) gson.fromJson(cursor.getString(10), typeArguments));
                        visitedCluster.setClusterTags((List) gson.fromJson(cursor.getString(9), clusterTagsType));
                        visitedClustersList.add(visitedCluster);
                        /* Move to next clusters in the timeline **/
                        cursor.moveToNext();
                    }
                }
                // Closes the first cursor when no VISITED row exists, or the second cursor after
                // the loop.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (IllegalStateException e) {
            // ignored
        } catch (SQLException e) {
            // ignored
        } catch (Exception e) {
            // ignored
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception e) {
                // ignored
            }
        }

        // Empty when no VISITED row exists or the database could not be opened.
        return visitedClustersList;
    }
}

/*
 * Stores clusters (label, point set, type, visit count, tags) in one table of an encrypted
 * SQLCipher database and reads them back as Cluster objects. Each public method opens a connection
 * with the shared key, stores it in the database field, works on cluster_cvc_table, and closes it
 * in its finally block, so no connection is kept between calls. Point sets and tag lists are kept
 * as JSON text through Gson and the type-token classes. Batch writes run in a single transaction,
 * so a batch is applied whole or not at all. Exceptions are caught inside each method, and callers
 * then get an empty or partial list, null or zero.
 */
package app.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import app.analytics.util.TimeConstants;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import app.security.DatabaseKeyProvider;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.dbscan.apache.Point;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.sqlcipher.DatabaseUtils;
import android.database.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public final class ClusterDatabase extends SQLiteOpenHelper{


    /**
     * Key passed to getWritableDatabase and getReadableDatabase on every call.
     */
    public final String password;
    /**
     * Connection from the most recent call; each method reassigns it before use, and close() acts
     * on whatever it holds.
     */
    public SQLiteDatabase database;
    /**
     * Holds the first element of the DatabaseKeyProvider pair; being static, it lasts for the
     * whole process.
     */
    public static String ownerId;

    /**
     * Column order the readers rely on: index 1 is the label, 3 the points JSON, 4 the type name,
     * 5 the visit count and 6 the tags JSON; point_count and the sl_ flags are selected but not
     * passed to Cluster.
     */
    public static final String[] columns = new String[] {
            "_id",
            "cluster_label",
            "point_count",
            "points",
            "cluster_type",
            "cluster_visit_count",
            "cluster_tags",
            "sl_queued",
            "sl_sent"
    };

    public ClusterDatabase(Context context) {
        // Schema version 3; a stored database with a different version goes through onUpgrade,
        // which discards its rows.
        super(context, "cluster_cvc.db", null, 3);
        // The database key is resolved once and cached for all instances
        if (ownerId == null) {
            password = ownerId = (String) DatabaseKeyProvider.getKeyPair(context).first;
        } else {
            password = ownerId;
        }
        context.getDatabasePath("cluster_cvc.db").getPath();
    }

    @Override
    public void close() {
        // Closes only the connection last stored in the field; each data method calls this from
        // its finally block.
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sl_queued and sl_sent default to 0, and insertClusters also writes 0; no method here
        // changes them afterwards.
        db.execSQL("create table cluster_cvc_table(_id integer primary key autoincrement, cluster_label text not null, point_count integer default 0, points text not null, cluster_type text not null, cluster_visit_count integer default 0, cluster_tags text not null, sl_queued integer default 0, sl_sent integer default 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every stored cluster and recreates an empty table; no rows are migrated.
        db.execSQL("DROP TABLE IF EXISTS cluster_cvc_table");
        onCreate(db);
    }


    /**
     * Appends each given cluster as a new row; nothing is unique on the label, so inserting a
     * label that already exists adds a second row.
     */
    public void insertClusters(List<Cluster> clusters) {
        long l = System.nanoTime();

        try {
            if (!(database = getWritableDatabase(password)).isOpen()) return;

            // If any insert throws, setTransactionSuccessful is skipped and endTransaction in
            // finally rolls back every row of the batch.
            database.beginTransaction();

            // Compiled once and rebound for each cluster; placeholders 1 to 8 follow this
            // statement's column list, not the columns array.
            SQLiteStatement sqLiteStatement = database.compileStatement(
                    "insert into cluster_cvc_table (cluster_label, point_count, points, cluster_type, cluster_visit_count, cluster_tags, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?)");

            Gson gson = new Gson();
            PointSetTypeToken type = new PointSetTypeToken();
            Type pointSetType = type.getType();
            TagListTypeToken type2 = new TagListTypeToken();
            Type standardList = type2.getType();

            for (Cluster cluster : clusters) {
                sqLiteStatement.bindString(1, cluster.getLabel());
                // Counts are bound as doubles into integer columns; under integer affinity SQLite
                // stores a whole value such as 12.0 as 12.
                sqLiteStatement.bindDouble(2, cluster.getPointsCount());
                // Serialised with the set type token so the readers can parse it back into a
                // Set<Point>.
                sqLiteStatement.bindString(3, gson.toJson(cluster.getPoints(), pointSetType));
                // Stored as the enum constant name and read back with ClusterType.valueOf; a name
                // with no matching constant throws during reading and ends that read.
                sqLiteStatement.bindString(4, cluster.getType().name());
                sqLiteStatement.bindDouble(5, cluster.getVisitCount());
                sqLiteStatement.bindString(6, gson.toJson(cluster.getTags(), standardList));
                sqLiteStatement.bindDouble(7, 0);
                sqLiteStatement.bindDouble(8, 0);
                sqLiteStatement.executeInsert();
                // Resets the bound values so that each cluster binds its own.
                sqLiteStatement.clearBindings();
            }

            database.setTransactionSuccessful();
            DatabaseUtils.queryNumEntries(database, "cluster_cvc_table");

        } catch (IllegalStateException | SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (database.isOpen()) {
                    // Commits if setTransactionSuccessful was reached, otherwise rolls back, and
                    // only then closes.
                    database.endTransaction();
                    close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes all rows but keeps the table; the AUTOINCREMENT _id goes on counting from its last
     * value.
     */
    public void clearClusters() {
        try {
            if (!(database = getWritableDatabase(password)).isOpen()) return;
            database.delete("cluster_cvc_table", null, null);
        } catch (IllegalStateException | SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Every cluster, largest point_count first; an empty list if the database cannot be opened,
     * and the clusters read so far if a row fails to decode.
     */
    public ArrayList<Cluster> getAllClusters() {
        ArrayList<Cluster> allClusters = Lists.newArrayList();
        try {
            if (!(database = getReadableDatabase(password)).isOpen()) return allClusters;
            // Sorted on the stored point_count column, not on the size of the decoded point set.
            Cursor cursor = database.query("cluster_cvc_table", columns, null, null, null, null, "point_count DESC");

            Gson gson = new Gson();
            PointSetTypeToken type = new PointSetTypeToken();
            Type pointSetType = type.getType();
            TagListTypeToken type2 = new TagListTypeToken();
            Type standardList = type2.getType();

            // On an empty table isAfterLast is already true, so the loop never runs.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Cluster cluster = new Cluster(
                        cursor.getString(1),
                        (Set<Point>) gson.fromJson(cursor.getString(3), pointSetType),
                        Cluster.ClusterType.valueOf(cursor.getString(4)),
                        cursor.getInt(5),
                        (List<String>) gson.fromJson(cursor.getString(6), standardList));
                allClusters.add(cluster);
            }
            cursor.close();
        } catch (IllegalStateException | SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception e) {
            }
        }
        return allClusters;
    }

    /**
     * Same decoding and order as getAllClusters, limited to rows whose stored type matches the
     * given constant's name.
     */
    public ArrayList<Cluster> getClustersByType(Cluster.ClusterType clusterType) {
        ArrayList<Cluster> clustersByType = Lists.newArrayList();
        try {
            if (!(database = getReadableDatabase(password)).isOpen()) return clustersByType;

            Cursor cursor = database.query("cluster_cvc_table", columns, "cluster_type LIKE ?",
                new String[]{clusterType.name()}, null, null, "point_count DESC");

            Gson gson = new Gson();
            Type pointSetType = new PointSetTypeToken().getType();
            Type standardList = new TagListTypeToken().getType();

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                clustersByType.add(new Cluster(
                    cursor.getString(1),
                    (Set<Point>) gson.fromJson(cursor.getString(3), pointSetType),
                    Cluster.ClusterType.valueOf(cursor.getString(4)),
                    cursor.getInt(5),
                    (List<String>) gson.fromJson(cursor.getString(6), standardList))
                );
            }

            cursor.close();
        } catch (IllegalStateException | SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception e) {
            }
        }
        int c = TimeConstants.SMALL_THRESHOLD;
        return clustersByType;
    }

    /**
     * First row whose label matches "home" under LIKE, which ignores ASCII case, so "Home" also
     * matches; null if there is no such row, if the database cannot be opened, or if reading
     * fails.
     */
    public Cluster getHomeCluster() {
        long l = System.nanoTime();
        Cluster homeCluster = null;
        try {
            if (!(database = getReadableDatabase(password)).isOpen()) return homeCluster;

            // Limit "1" with no ordering, so if several labels match, SQLite decides which row
            // comes back.
            Cursor cursor = database.query("cluster_cvc_table", columns, "cluster_label LIKE ?", new String[]{"home"}, null, null, null, "1");

            Gson gson = new Gson();
            Type pointSetType = new PointSetTypeToken().getType();
            Type standardList = new TagListTypeToken().getType();

            if (cursor.moveToFirst()) {
                homeCluster = new Cluster(
                        cursor.getString(1),
                        (Set<Point>) gson.fromJson(cursor.getString(3), pointSetType),
                        Cluster.ClusterType.valueOf(cursor.getString(4)),
                        cursor.getInt(5),
                        (List<String>) gson.fromJson(cursor.getString(6), standardList));
            }
            cursor.close();
        } catch (IllegalStateException | SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception e) {
            }
        }
        int c = TimeConstants.SMALL_THRESHOLD;
        return homeCluster;
    }

    /**
     * Replaces the tag JSON of the rows whose label matches each pair's first element, all in a
     * single transaction; a label with no row updates nothing and raises no error.
     */
    public void updateTags(final ArrayList<Pair<String, List<String>>> idTagPairList) {
        final long l = System.nanoTime();
        try {
            if (!(database = getWritableDatabase(password)).isOpen()) return;
            database.beginTransaction();

            Gson gson = new Gson();
            // Describes the same List<String> as TagListTypeToken, so the readers can parse this
            // JSON.
            Type standardList = new TagListUpdateTypeToken().getType();

            for (Pair<String, List<String>> idTagPair : idTagPairList) {
                ContentValues values = new ContentValues();
                values.put("cluster_tags", gson.toJson(idTagPair.second, standardList));
                // Updates every matching row, so rows that share a label all receive the same
                // tags.
                database.update("cluster_cvc_table", values, "cluster_label LIKE ?", new String[]{idTagPair.first});
                Objects.toString(idTagPair.second);
            }
            database.setTransactionSuccessful();
        } catch (IllegalStateException | SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception e) {
            }
        }
        int c = TimeConstants.SMALL_THRESHOLD;
    }

    /**
     * Sets cluster_visit_count to the map value on every row whose label matches the key, all in a
     * single transaction; for example {"work"=5} sets 5 on each row labelled work.
     */
    public void updateVisitCounts(final HashMap<String, Integer> idVisitCountPairList) {
        long l = System.nanoTime();
         try {
            if (!(database = getWritableDatabase(password)).isOpen()) return;

             database.beginTransaction();
             for (Map.Entry<String, Integer> entry : idVisitCountPairList.entrySet()) {
                 ContentValues values = new ContentValues();
                 // A null value in the map is stored as SQL NULL.
                 values.put("cluster_visit_count", entry.getValue());
                 database.update("cluster_cvc_table", values, "cluster_label LIKE ?", new String[]{entry.getKey()});
                 Objects.toString(entry.getValue());
             }
            database.setTransactionSuccessful();
        } catch (IllegalStateException | SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Counts the rows with a count query and decodes none of them; 0 if the database cannot be
     * opened or the query fails.
     */
    public long getClusterCount() {
        int c = TimeConstants.SMALL_THRESHOLD;
        long l = System.nanoTime();
        long count = 0;
        try {
            if (!(database = getReadableDatabase(password)).isOpen()) return count;
            count = DatabaseUtils.queryNumEntries(database, "cluster_cvc_table");
        } catch (IllegalStateException | SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception e) {
            }
        }
        return count;
    }
}

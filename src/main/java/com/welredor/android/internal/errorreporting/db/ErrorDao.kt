/*
 * Room DAO over the published_errors table that keeps the number of stored errors within a
 * retention window. The transactional cull method deletes rows older than the cutoff, counts what
 * remains and inserts the new row only while that count is below the limit. Other queries stream
 * all rows oldest first as a Flow and delete rows by id.
 */
package com.welredor.android.internal.errorreporting.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction

import com.welredor.android.internal.errorreporting.db.model.ErrorEntity

import java.util.Date

import kotlinx.coroutines.flow.Flow

@Dao
internal abstract class ErrorDao {

    @Transaction
    open suspend fun cullAndAttemptToReportError(toInsert: ErrorEntity, earliestToRetain: Date, maxErrors: Int): Long? {
        deleteErrorsBefore(earliestToRetain)
        // The count runs after the delete, so it sees only retained rows; with maxErrors 10 and 10
        // such rows, null is returned and nothing is inserted.
        val count = countErrorsSince(earliestToRetain)

        return if (count < maxErrors) {
            insertError(toInsert)
        } else {
            null
        }
    }

    @Insert
    abstract suspend fun insertError(entity: ErrorEntity): Long

    @Query("SELECT count(*) FROM published_errors WHERE timestamp >= :time")
    abstract suspend fun countErrorsSince(time: Date): Int

    @Query("SELECT * FROM published_errors ORDER BY timestamp ASC")
    abstract fun getErrors(): Flow<List<ErrorEntity>>

    @Query("DELETE FROM published_errors WHERE id IN (:ids)")
    abstract suspend fun deleteErrorsByIds(vararg ids: Long)

    @Query("DELETE FROM published_errors WHERE timestamp < :date")
    abstract suspend fun deleteErrorsBefore(date: Date)
}

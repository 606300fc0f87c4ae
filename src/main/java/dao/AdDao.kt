package dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.obleno.core.analytics.internal.model.AWSPinpointTask

/**
 * The core database's access to the analytics upload tasks.
 */
@Dao
interface AdDao {
    @Insert
    fun insertAWSPinpointTask(task: AWSPinpointTask)

    @Query("SELECT * FROM AWSPinpointTask WHERE uuid = :uuid LIMIT 1")
    fun getAWSPinpointTask(uuid: String): AWSPinpointTask?

    @Delete
    fun deleteAWSPinpointTask(task: AWSPinpointTask)
}

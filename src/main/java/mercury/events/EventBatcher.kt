/*
 * Persists mapped events to the local database and counts them in memory. Once the count reaches
 * batchSize, a unique network-constrained sync job is handed to WorkManager. The job carries the
 * endpoint as input.
 */
package mercury.events

import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkContinuation
import com.obleno.mercury.plugin.internal.db.MercuryEvent
import com.obleno.mercury.plugin.internal.db.MercuryEventDatabase
import com.obleno.mercury.plugin.internal.work.MercuryEventSyncWorker
import androidx.work.Constraints
import androidx.work.WorkManager
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

class EventBatcher(
    val mercuryEndpoint: String,
    val database: MercuryEventDatabase,
    val workEnqueuer: WorkManager?,
    val batchSize: Int,
) {

    /**
     * Counts only events stored since the last scheduleSync. It lives in memory, so it restarts at
     * 0 with each new instance.
     */
    var pendingCount = AtomicInteger(0)

    fun storeEvents(events: List<MercuryEvent>) {
        // Without a WorkManager, events are neither stored nor counted.
        if (workEnqueuer == null) return
        database.mercuryEventDao().insert(*events.toTypedArray())

        // With batchSize 10, batches of 4, 4 and 3 give counts 4, 8 and 11, so the third call
        // triggers a sync.
        val newCount = pendingCount.addAndGet(events.size)
        if (newCount >= batchSize) {
            scheduleSync()
        }
    }

    fun scheduleSync() {
        // Reset before enqueuing, so counting toward the next batch starts from 0 whether or not
        // the work is accepted.
        pendingCount.set(0)

        val constraintsBuilder = Constraints.Builder()
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED)
        val constraints = constraintsBuilder.build()

        val inputValues = HashMap<String, Any>()
        inputValues["mercury_endpoint"] = mercuryEndpoint
        val inputData = Data(inputValues)
        Data.toByteArrayInternal(inputData)

        val request: OneTimeWorkRequest = OneTimeWorkRequestBuilder<MercuryEventSyncWorker>()
            .addTag("mercury")
            .setInputData(inputData)
            .setConstraints(constraints)
            .build()

        // With KEEP, a request is dropped while unfinished "mercury" work exists. The job already
        // queued then handles the sync.
        val enqueueResult = workEnqueuer?.beginUniqueWork("mercury",
            ExistingWorkPolicy.KEEP,
            listOf(request),
        )

        enqueueResult?.let { result ->
            // Enqueues the prepared work chain
            val client: WorkContinuation = result
            client.enqueue()
        }
    }
}

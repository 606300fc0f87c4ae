package com.obleno.mercury.plugin.internal.work

import android.content.Context
import android.util.Base64
import androidx.room.Room
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.obleno.common.log.DefaultLogger
import com.obleno.mercury.plugin.internal.db.MercuryEventDatabase
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Uploads the stored Mercury events to the endpoint given as "mercury_endpoint", a batch at a
 * time, and deletes each batch once the endpoint took it. A failed upload keeps the events and
 * asks to be retried.
 */
class MercuryEventSyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val endpoint = inputData.getString("mercury_endpoint") ?: return Result.failure()
        val database = MercuryEventDatabase.instance ?: synchronized(MercuryEventDatabase) {
            MercuryEventDatabase.instance ?: Room.databaseBuilder(
                applicationContext, MercuryEventDatabase::class.java, "mercury-analytics.db",
            ).fallbackToDestructiveMigration().build().also { MercuryEventDatabase.instance = it }
        }
        val dao = database.mercuryEventDao()
        val client = OkHttpClient()
        while (true) {
            val events = dao.getEvents(BATCH_SIZE)
            if (events.isEmpty()) return Result.success()
            val array = JSONArray()
            for (event in events) {
                array.put(
                    JSONObject()
                        .put("uuid", event.uuid)
                        .put("topic", event.topic)
                        .put("payload", Base64.encodeToString(event.payload, Base64.NO_WRAP))
                        .put("clientFields", Base64.encodeToString(event.clientFields, Base64.NO_WRAP))
                )
            }
            val body = JSONObject().put("events", array).toString().toRequestBody("application/json".toMediaType())
            try {
                client.newCall(Request.Builder().url(endpoint).post(body).build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        DefaultLogger.e("MercuryEventSyncWorker", "upload refused: HTTP ${response.code}")
                        return Result.retry()
                    }
                }
            } catch (e: Exception) {
                DefaultLogger.e("MercuryEventSyncWorker", "upload failed", e)
                return Result.retry()
            }
            dao.delete(events)
        }
    }

    companion object {
        const val BATCH_SIZE = 100
    }
}

package com.obleno.core.analytics.internal

import android.content.Context
import androidx.room.Room
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.DefaultLogger
import com.obleno.core.OblenoCoreManager
import com.obleno.core.analytics.internal.model.request.Endpoint
import com.obleno.core.analytics.internal.model.request.Event
import com.obleno.core.analytics.internal.model.request.EventsBatch
import com.obleno.core.analytics.internal.model.request.Session
import com.obleno.core.db.internal.OblenoCoreDatabase
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import session.SessionManager

/**
 * Uploads the batch of analytics events stored under "work_uuid" to the Pinpoint project given in
 * the input data (PutEvents, signed with AWS Signature Version 4), and deletes the stored batch once
 * the service took it. A failed upload keeps the batch and asks to be retried.
 */
class UploadAnalyticsWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val uuid = inputData.getString("work_uuid") ?: return Result.failure()
        val projectId = inputData.getString("pinpoint_project_id") ?: return Result.failure()
        val accessKey = inputData.getString("pinpoint_access_key") ?: return Result.failure()
        val secretKey = inputData.getString("pinpoint_secret_access_key") ?: return Result.failure()
        val region = inputData.getString("pinpoint_region") ?: return Result.failure()
        val database = OblenoCoreManager.oblenoCoreDatabase ?: synchronized(OblenoCoreManager) {
            OblenoCoreManager.oblenoCoreDatabase ?: Room.databaseBuilder(
                applicationContext, OblenoCoreDatabase::class.java, DATABASE_NAME,
            ).fallbackToDestructiveMigration().build().also { OblenoCoreManager.oblenoCoreDatabase = it }
        }
        val dao = database.getAdDao()
        val task = dao.getAWSPinpointTask(uuid) ?: return Result.success()
        val moshi = Moshi.Builder().build()
        val analyticsEvents = task.eventsPb?.let {
            try {
                moshi.adapter<List<AnalyticsEvent>>(Types.newParameterizedType(List::class.java, AnalyticsEvent::class.java)).fromJson(it)
            } catch (e: Exception) {
                DefaultLogger.e("UploadAnalyticsWorker", "stored events unreadable", e)
                null
            }
        }
        if (analyticsEvents.isNullOrEmpty()) {
            dao.deleteAWSPinpointTask(task)
            return Result.success()
        }
        val timestamp = SessionManager.isoTimestamp(Date())
        val session = inputData.getString("current_session_id")?.let {
            Session(it, startTimestamp = inputData.getString("current_session_start_timestamp"))
        }
        val events = analyticsEvents.associate { event ->
            UUID.randomUUID().toString() to Event(
                eventType = event.id,
                attributes = (event.params + (event.customParams ?: emptyMap()))
                    .filterValues { it != null }.mapValues { it.value.toString() } + ("category" to event.category),
                timestamp = timestamp,
                appPackageName = applicationContext.packageName,
                session = session,
            )
        }
        val endpointId = OblenoCoreManager.installationId ?: uuid
        val batch = moshi.adapter(EventsBatch::class.java).toJson(EventsBatch(Endpoint(), events))
        val body = "{\"BatchItem\":{${JSONObject.quote(endpointId)}:$batch}}"
        val host = "pinpoint.$region.amazonaws.com"
        val path = "/v1/apps/$projectId/events"
        val amzDate = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        val day = amzDate.substring(0, 8)
        val payloadHash = hex(sha256(body.toByteArray()))
        val canonical = "POST\n$path\n\ncontent-type:application/json\nhost:$host\nx-amz-date:$amzDate\n\n" +
            "content-type;host;x-amz-date\n$payloadHash"
        val scope = "$day/$region/$SERVICE/aws4_request"
        val toSign = "AWS4-HMAC-SHA256\n$amzDate\n$scope\n${hex(sha256(canonical.toByteArray()))}"
        var key = ("AWS4$secretKey").toByteArray()
        for (part in listOf(day, region, SERVICE, "aws4_request")) key = hmac(key, part)
        val signature = hex(hmac(key, toSign))
        val request = Request.Builder().url("https://$host$path")
            .header("X-Amz-Date", amzDate)
            .header("Authorization", "AWS4-HMAC-SHA256 Credential=$accessKey/$scope, SignedHeaders=content-type;host;x-amz-date, Signature=$signature")
            .post(body.toByteArray().toRequestBody("application/json".toMediaType()))
            .build()
        try {
            OkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    DefaultLogger.e("UploadAnalyticsWorker", "upload refused: HTTP ${response.code}")
                    return Result.retry()
                }
            }
        } catch (e: Exception) {
            DefaultLogger.e("UploadAnalyticsWorker", "upload failed", e)
            return Result.retry()
        }
        dao.deleteAWSPinpointTask(task)
        return Result.success()
    }

    private fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

    private fun hmac(key: ByteArray, data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data.toByteArray())

    private fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

    companion object {
        private const val SERVICE = "mobiletargeting"
        const val DATABASE_NAME = "obleno-core.db"
    }
}

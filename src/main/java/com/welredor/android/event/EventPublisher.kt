package com.welredor.android.event

import app.events.db.EventDao
import com.welredor.android.common.isUnrecoverableStatus
import com.welredor.android.event.db.model.EventEntity
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import logging.Logger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends the stored events of known users that are not published yet to the SDK server, oldest
 * first, and marks each with the id the server gave it ("INVALID" when the server refuses them for
 * good; on other failures they stay unpublished for the next attempt).
 */
class EventPublisher(
    private val dao: EventDao,
    private val client: OkHttpClient,
    private val baseUrl: String,
    private val apiKey: String,
    private val logger: Logger,
) {
    @Suppress("UNCHECKED_CAST")
    fun publish(): Int {
        val events = dao.p().blockingGet() as List<EventEntity>
        if (events.isEmpty()) return 0
        val body = JSONArray(events.map { toJson(it) }).toString()
        val request = Request.Builder()
            .url("${baseUrl}events?k=$apiKey")
            .post(body.toRequestBody(JSON))
            .build()
        try {
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val ids = JSONArray(response.body!!.string())
                    events.forEachIndexed { i, event -> dao.m(event.a, event.d, ids.getJSONObject(i).getString("id")) }
                    return events.size
                }
                if (response.code.isUnrecoverableStatus()) {
                    events.forEach { dao.m(it.a, it.d, INVALID) }
                }
                logger.error { "Publishing events failed: ${response.code}" }
            }
        } catch (e: IOException) {
            logger.debug(e) { "Publishing events failed" }
        }
        return 0
    }

    private fun toJson(event: EventEntity): JSONObject =
        JSONObject()
            .put("user_id", event.b)
            .put("name", event.c)
            .put("time", isoTime(event.d))
            .put("session_id", event.e)
            .put("view_id", event.f)
            .put("segments", JSONArray(event.g))
            .put("properties", JSONObject.wrap(event.h))

    private fun isoTime(date: Date?): String? =
        date?.let {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .format(it)
        }

    companion object {
        const val UNPUBLISHED = "UNPUBLISHED"
        const val INVALID = "INVALID"
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}

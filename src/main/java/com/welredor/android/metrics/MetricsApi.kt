package com.welredor.android.metrics

import com.welredor.android.metrics.db.model.MetricContextEntity
import com.welredor.android.metrics.db.model.MetricEntity
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/** Sends chunks of metrics, with what they were measured in, to the SDK server. */
class MetricsApi(
    private val client: OkHttpClient,
    private val baseUrl: String,
    private val apiKey: String,
) {
    fun send(context: MetricContextEntity, metrics: List<MetricEntity>) {
        val body = JSONObject()
            .put("context", JSONObject().put("sdk_version", context.sdkVersion).put("app_version", context.appVersion).put("platform", context.platform))
            .put("metrics", JSONArray(metrics.map { metric ->
                JSONObject().put("primary_id", metric.primaryId).put("secondary_id", metric.secondaryId)
                    .put("session_id", metric.sessionId).put("name", metric.name).put("value", metric.value)
                    .put("dimensions", JSONObject(metric.dimensions)).put("time", metric.time)
            }))
        val request = Request.Builder().url("${baseUrl}metrics?k=$apiKey").post(body.toString().toRequestBody(JSON)).build()
        client.newCall(request).execute().use { if (!it.isSuccessful) throw IOException("Metrics: ${it.code}") }
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}

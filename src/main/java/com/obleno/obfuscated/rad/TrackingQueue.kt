package com.obleno.obfuscated.rad

import store.JsonListConverter
import tracking.TrackingRequest
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections

/**
 * The RAD reports waiting to be sent. Flushing POSTs each one to its tracking URL; once the server
 * takes it, its events are deleted from the store. A report that fails is dropped from the queue and
 * its events stay locked until the next cleanup unlocks them.
 */
internal object TrackingQueue {
    val requests: MutableList<TrackingRequest> = Collections.synchronizedList(mutableListOf())

    val flushRunnable: Runnable = Runnable {
        val pending = synchronized(requests) { requests.toList().also { requests.clear() } }
        pending.forEach { request ->
            try {
                val connection = URL(request.url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(request.json.toByteArray()) }
                val code = connection.responseCode
                connection.disconnect()
                if (code in 200..299) {
                    JsonListConverter.database?.eventDao()?.deleteEventsByIds(request.eventIds)
                }
            } catch (e: Exception) {
                e.toString()
            }
        }
    }
}

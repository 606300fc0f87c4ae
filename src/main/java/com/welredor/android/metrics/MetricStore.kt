package com.welredor.android.metrics

import com.welredor.android.metrics.db.model.MetricEntity

/** The metrics kept until they are sent, oldest first. */
class MetricStore {
    private val metrics = ArrayList<MetricEntity>()

    @Synchronized
    fun count(): Int = metrics.size

    @Synchronized
    fun insert(primaryId: Int, secondaryId: Int, sessionId: String, name: String, value: Double, dimensions: Map<String, String>, time: Long) {
        metrics.add(MetricEntity(primaryId, secondaryId, sessionId, name, value, dimensions, time))
    }
}

package com.obleno.datacollector.internal.model

/** The description of one hardware sensor. */
data class SensorModel(
    val type: Int,
    val sensorTypeName: String?,
    val isDefault: Boolean,
    val name: String,
    val vendor: String,
    val version: Int,
    val power: Double,
    val resolution: Double,
    val minDelay: Int,
    val range: Double,
    val maxBatchReportCount: Int,
    val fifoReservedEventCount: Int,
    val maxDelay: Int,
    val reportingMode: Int
)

package com.obleno.interactivead.detection.taptap

import android.content.Context
import android.hardware.SensorEvent
import android.hardware.SensorManager
import com.obleno.interactivead.detection.AccelerometerAlgorithm
import kotlin.math.sqrt

/**
 * Recognises two taps on the device from the accelerometer: two short jolts of more than
 * [TAP_THRESHOLD] m/s² beyond gravity, the second between [MIN_GAP_MILLIS] and [MAX_GAP_MILLIS]
 * after the first.
 */
class TapTapAlgorithm(context: Context?) : AccelerometerAlgorithm(context, SensorManager.SENSOR_DELAY_FASTEST) {
    private var lastTapMillis: Long? = null
    private var inTap = false

    override fun reset() {
        lastTapMillis = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = Triple(event.values[0], event.values[1], event.values[2])
        val jolt = sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH
        // A tap counts once when the jolt starts; the readings until it settles belong to it.
        if (jolt < TAP_THRESHOLD) {
            inTap = false
            return
        }
        if (inTap) return
        inTap = true
        val now = event.timestamp / 1_000_000L
        val gap = lastTapMillis?.let { now - it }
        if (gap != null && gap in MIN_GAP_MILLIS..MAX_GAP_MILLIS) {
            lastTapMillis = null
            listener?.get()?.onAlgorithmDetected(this, emptyList())
        } else {
            lastTapMillis = now
        }
    }

    companion object {
        const val TAP_THRESHOLD = 3f
        const val MIN_GAP_MILLIS = 80L
        const val MAX_GAP_MILLIS = 600L
    }
}

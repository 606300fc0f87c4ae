package com.obleno.interactivead.detection.shake

import android.content.Context
import android.hardware.SensorEvent
import android.hardware.SensorManager
import com.obleno.interactivead.detection.AccelerometerAlgorithm
import kotlin.math.sqrt

/**
 * How hard and how often the device must be shaken: [shakeCount] readings whose acceleration beyond
 * gravity exceeds [threshold] (m/s²) within [windowMillis].
 */
data class ShakeDetectorSettings(
    val threshold: Float = 12f,
    val shakeCount: Int = 3,
    val windowMillis: Long = 1000L
)

/**
 * Recognises a shake from the accelerometer.
 */
class ShakeAlgorithm(private val settings: ShakeDetectorSettings, context: Context?) :
    AccelerometerAlgorithm(context, SensorManager.SENSOR_DELAY_GAME) {
    private val shakeTimes = ArrayDeque<Long>()

    override fun reset() {
        shakeTimes.clear()
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = Triple(event.values[0], event.values[1], event.values[2])
        val beyondGravity = sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH
        if (beyondGravity < settings.threshold) return
        val now = event.timestamp / 1_000_000L
        shakeTimes.addLast(now)
        while (now - shakeTimes.first() > settings.windowMillis) shakeTimes.removeFirst()
        if (shakeTimes.size >= settings.shakeCount) {
            shakeTimes.clear()
            listener?.get()?.onAlgorithmDetected(this, emptyList())
        }
    }
}

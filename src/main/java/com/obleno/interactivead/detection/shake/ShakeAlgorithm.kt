package com.obleno.interactivead.detection.shake

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.obleno.interactivead.detection.DetectorAlgorithm
import java.lang.ref.WeakReference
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
class ShakeAlgorithm(private val settings: ShakeDetectorSettings, context: Context?) : DetectorAlgorithm, SensorEventListener {
    override var listener: WeakReference<DetectorAlgorithm.Listener>? = null

    private val sensorManager = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val shakeTimes = ArrayDeque<Long>()
    private var running = false

    override fun start() {
        shakeTimes.clear()
        if (register()) listener?.get()?.onStarted(this)
    }

    override fun resume() {
        if (register()) listener?.get()?.onResumed(this)
    }

    override fun pause() {
        unregister()
        listener?.get()?.onPaused(this)
    }

    override fun stop() {
        unregister()
        listener?.get()?.onStopped(this)
        listener?.get()?.onFinished(this)
    }

    private fun register(): Boolean {
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (sensor == null) {
            listener?.get()?.onAlgorithmError(this, "No accelerometer")
            return false
        }
        running = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
        return running
    }

    private fun unregister() {
        if (running) sensorManager?.unregisterListener(this)
        running = false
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

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}

package com.obleno.interactivead.detection.taptap

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.obleno.interactivead.detection.DetectorAlgorithm
import java.lang.ref.WeakReference
import kotlin.math.sqrt

/**
 * Recognises two taps on the device from the accelerometer: two short jolts of more than
 * [TAP_THRESHOLD] m/s² beyond gravity, the second between [MIN_GAP_MILLIS] and [MAX_GAP_MILLIS]
 * after the first.
 */
class TapTapAlgorithm(context: Context?) : DetectorAlgorithm, SensorEventListener {
    override var listener: WeakReference<DetectorAlgorithm.Listener>? = null

    private val sensorManager = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private var running = false
    private var lastTapMillis: Long? = null
    private var inTap = false

    override fun start() {
        lastTapMillis = null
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
        running = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST)
        return running
    }

    private fun unregister() {
        if (running) sensorManager?.unregisterListener(this)
        running = false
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

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        const val TAP_THRESHOLD = 3f
        const val MIN_GAP_MILLIS = 80L
        const val MAX_GAP_MILLIS = 600L
    }
}

package com.obleno.interactivead.detection

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import java.lang.ref.WeakReference

/**
 * A detector algorithm that reads the accelerometer at [delay] while it runs, and reports its
 * start, pause, resume and stop to its listener.
 */
abstract class AccelerometerAlgorithm(context: Context?, private val delay: Int) : DetectorAlgorithm, SensorEventListener {
    override var listener: WeakReference<DetectorAlgorithm.Listener>? = null

    private val sensorManager = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private var running = false

    /** Forgets what was read before a new start. */
    protected abstract fun reset()

    override fun start() {
        reset()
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
        running = sensorManager.registerListener(this, sensor, delay)
        return running
    }

    private fun unregister() {
        if (running) sensorManager?.unregisterListener(this)
        running = false
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}

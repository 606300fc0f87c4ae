package com.obleno.obfuscated.detection

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import com.ad.core.AdSDK
import com.ad.core.wear.communication.WatchMessageSender
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.obfuscated.status.EventType
import java.lang.ref.WeakReference

/**
 * Base of the interactive ads' detectors (shake, tap-tap, speech): the listener they report to,
 * the sender of their watch messages, the time since they began, and how they end.
 */
abstract class AbstractDetector {

    /** What a detector reports to the interactive ad. */
    interface Listener {
        fun onStarted(detector: AbstractDetector)
        fun onStopped(detector: AbstractDetector)
        fun onPaused(detector: AbstractDetector)
        fun onResumed(detector: AbstractDetector)
        fun onDetected(detector: AbstractDetector, id: Int)
        fun onDetectionCounted(detector: AbstractDetector, id: Int)
        fun onNotDetected(detector: AbstractDetector)
        fun onError(detector: AbstractDetector, error: Error)
        fun onEvent(detector: AbstractDetector, type: EventType, attributes: Map<String, String>?, id: Int?)
        fun onFinished(detector: AbstractDetector)
    }

    /** Seconds since the detector was created or last reset. */
    class Timer {
        private var startMillis = SystemClock.elapsedRealtime()

        fun elapsedSeconds(): Double = (SystemClock.elapsedRealtime() - startMillis) / 1000.0

        fun restart() {
            startMillis = SystemClock.elapsedRealtime()
        }
    }

    abstract val methodTypeData: MethodTypeData

    /** Seconds the ad waits before the detector listens, if it waits. */
    abstract val initialInactivitySeconds: Double?

    /** Seconds the detector listens before it gives up. */
    open val timeoutSeconds: Double = 10.0

    open val nonSilenceDurationSeconds: Double = 0.0

    /** The longest the microphone stays open, in seconds. */
    var maxMicOpen: Double = 0.0

    var listenerRef: WeakReference<Listener>? = null

    /** The paired watches that run the detection too; their outcome counts alongside this device's. */
    var listeners: MutableList<String>? = null

    val watchMessageSender: WatchMessageSender? = AdSDK.applicationContext?.let { WatchMessageSender(it) }

    val timer = Timer()

    abstract fun start()
    abstract fun pause()
    abstract fun resume()
    abstract fun stop()

    /** Starts the time over for the next detection. */
    fun reset() {
        timer.restart()
    }

    /** Ends the detection: stops it and tells the listener. */
    fun clearState() {
        stop()
        finish()
    }

    fun finish() {
        listenerRef?.get()?.onFinished(this)
    }

    fun clearListeners() {
        listenerRef = null
        listeners = null
    }

    companion object {
        /** A short vibration that confirms a detection. */
        fun vibrate() {
            val vibrator = AdSDK.applicationContext?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(200L, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(200L)
            }
        }
    }
}

package com.obleno.interactivead.detection

import java.lang.ref.WeakReference

/**
 * A gesture or speech recogniser an interactive ad's detector runs: it is started, paused, resumed
 * and stopped, and tells its listener what it recognised.
 */
interface DetectorAlgorithm {
    var listener: WeakReference<Listener>?

    fun start()
    fun pause()
    fun resume()
    fun stop()

    interface Listener {
        fun onStarted(algorithm: DetectorAlgorithm)
        fun onStopped(algorithm: DetectorAlgorithm)
        fun onPaused(algorithm: DetectorAlgorithm)
        fun onResumed(algorithm: DetectorAlgorithm)
        fun onAlgorithmError(algorithm: DetectorAlgorithm, payload: Any)
        fun onAlgorithmDetected(algorithm: DetectorAlgorithm, outputs: List<String>?)
        fun onFinished(algorithm: DetectorAlgorithm)
    }
}

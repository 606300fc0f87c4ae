/*
 * Runs shake detection from two sources at once: a local ShakeAlgorithm and a paired watch reached
 * through the Wearable message API. Each lifecycle call (start, resume, pause, stop) forwards to
 * the local algorithm and also sends the matching path, tagged with this detector's name, to the
 * watch on a coroutine. Start and resume register the watch message listener; pause, stop and
 * onFinished remove it. Algorithm callbacks and watch messages both end in onDetected or onError,
 * which report to the weakly held listener, then stop and finish.
 */
package com.obleno.obfuscated.shake

import com.ad.core.AdSDK
import com.ad.core.utils.common.ParcelableUtils
import com.ad.core.utils.common.extension.toSecondsTimestamp
import com.obleno.interactivead.detection.DetectorAlgorithm
import com.obleno.interactivead.detection.shake.ShakeAlgorithm
import com.obleno.interactivead.detection.shake.ShakeDetectorSettings
import com.obleno.interactivead.helper.messages.WearableMessageShakeFromWatch
import com.obleno.interactivead.helper.messages.WearableMessageShakeToWatch
import com.obleno.interactivead.internal.model.DetectorParams
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.internal.model.ShakeParams
import com.obleno.obfuscated.detection.AbstractDetector
import com.obleno.obfuscated.status.EventType
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.android.gms.wearable.MessageClient
import java.lang.ref.WeakReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Shake detector: drives the shake algorithm and the paired watch, and notifies the listeners.
 */
class ShakeDetector(
    override val methodTypeData: MethodTypeData,
    settings: ShakeDetectorSettings
) :
    AbstractDetector(), DetectorAlgorithm.Listener {

    // Properties

    override val initialInactivitySeconds: Double? =
        (methodTypeData.params as? DetectorParams)?.initialInactivityTimeInMillis?.toSecondsTimestamp()

    /**
     * Fixed at 10 seconds; unlike the inactivity value, it is not read from the params.
     */
    override val timeoutSeconds: Double = 10.0

    /**
     * Local detector; its callbacks reach this class through the listener set in init.
     */
    private val algorithm: ShakeAlgorithm = ShakeAlgorithm(settings, AdSDK.applicationContext)

    /**
     * Sent in every watch command and compared with incoming watch messages, so messages for other
     * detectors are ignored.
     */
    private val detectorName: String = "ShakeDetector"

    // Handles detection results and errors reported by the watch
    private val messageListener = object : MessageClient.OnMessageReceivedListener {
        override fun onMessageReceived(messageEvent: MessageEvent) {
            // The data is unmarshalled before the path is checked, so every received message is
            // decoded with the shake message creator.
            val message = ParcelableUtils.unmarshall(messageEvent.data, WearableMessageShakeFromWatch.CREATOR)
            if (message.detectorName == detectorName) {
                // Only these two paths act. Watch results carry a fixed tracking pair, while local
                // results pass null.
                when (messageEvent.path) {
                    "/did-detect" -> onDetected(0, "aw_0_awz.wsdk" to "1")
                    "/on-error" -> onError(message.errorMessage ?: "Unknown Error", "aw_0_awz.wsdk" to "1")
                }
            }
        }
    }

    // DetectorAlgorithm.Listener

    override fun onStarted(algorithm: DetectorAlgorithm) = listenerRef?.get()?.onStarted(this) ?: Unit

    override fun onStopped(algorithm: DetectorAlgorithm) = listenerRef?.get()?.onStopped(this) ?: Unit

    override fun onResumed(algorithm: DetectorAlgorithm) = listenerRef?.get()?.onResumed(this) ?: Unit

    override fun onPaused(algorithm: DetectorAlgorithm) = listenerRef?.get()?.onPaused(this) ?: Unit

    /**
     * Only String payloads become an error; any other payload type is dropped.
     */
    override fun onAlgorithmError(algorithm: DetectorAlgorithm, payload: Any) = (payload as? String)?.let { onError(it, null) } ?: Unit

    override fun onFinished(algorithm: DetectorAlgorithm) {
        unregisterMessageListener()
        reset()
    }

    /**
     * Outputs are ignored; every local detection uses id 0 and no tracking pair.
     */
    override fun onAlgorithmDetected(algorithm: DetectorAlgorithm, outputs: List<String>?) = onDetected(0, null)

    init {
        // Held weakly, so the algorithm does not keep this detector alive.
        algorithm.listener = WeakReference(this)
    }

    // Methods

    fun onDetected(meshId: Int, meshTrackingData: Pair<String, String>?) {
        // Vibration defaults to on when params are not ShakeParams or vibrate is null.
        val vibrate = (methodTypeData.params as? ShakeParams)?.vibrate ?: true
        if(vibrate) {
            vibrate()
        }

        listenerRef?.get()?.onDetectionCounted(this, 0)

        // Example: 2.5 elapsed seconds give an offset of 2500 ms; toLong truncates any fraction of
        // a millisecond.
        val shakeTimeOffset = (timer.elapsedSeconds() * 1000).toLong()
        // A tracking pair whose key is "shakeTimeOffset" would replace the offset below.
        val attributes = mutableMapOf<String, String>(
            "shakeTimeOffset" to shakeTimeOffset.toString()
        )

        // Augment attributes with mesh tracking data, if any
        meshTrackingData?.let { attributes[it.first] = it.second }

        listenerRef?.get()?.onEvent(this, EventType.DETECTED, attributes, null)

        // Both the local algorithm and the watch are stopped before finish is called.
        stop()

        finish()
    }

    fun onError(error: String, meshTrackingData: Pair<String, String>?) {
        // Augment attributes with mesh tracking data, if any
        val attributes = meshTrackingData?.let { mutableMapOf(it) }
        // Reported twice: first as an Error, then as an ERROR event. The event's attributes are
        // null for local errors and hold only the tracking pair for watch errors.
        listenerRef?.get()?.onError(this, Error(error))
        listenerRef?.get()?.onEvent(this, EventType.ERROR, attributes, null)
        stop()
        finish()
    }

    override fun resume() {
        AdSDK.applicationContext?.let {
            // The listener is added again on every start or resume.
            Wearable.getMessageClient(it).addListener(messageListener)
        }

        // The send runs on GlobalScope, so it is not ordered with algorithm.resume below. It is
        // skipped when watchMessageSender is null.
        GlobalScope.launch {
            watchMessageSender?.let {
                it.sendMessage(
                    "/resume-detector", null, WearableMessageShakeToWatch(
                        detectorName
                    )
                )
            }
        }
        algorithm.resume()
    }

    override fun start() {
        AdSDK.applicationContext?.let {
            Wearable.getMessageClient(it).addListener(messageListener)
        }

        GlobalScope.launch {
            watchMessageSender?.let {
                it.sendMessage(
                    "/start-detector", null, WearableMessageShakeToWatch(
                        detectorName
                    )
                )
            }
        }
        algorithm.start()
    }

    override fun pause() {
        // Removed before the watch is told to pause, so any detection the watch sends in the
        // meantime is not received.
        unregisterMessageListener()

        GlobalScope.launch {
            watchMessageSender?.let {
                it.sendMessage(
                    "/pause-detector", null, WearableMessageShakeToWatch(
                        detectorName
                    )
                )
            }
        }
        algorithm.pause()
    }

    override fun stop() {
        unregisterMessageListener()

        GlobalScope.launch {
            watchMessageSender?.let {
                it.sendMessage(
                    "/stop-detector", null, WearableMessageShakeToWatch(
                        detectorName
                    )
                )
            }
        }
        algorithm.stop()
    }

    /**
     * Does nothing when the application context is null.
     */
    fun unregisterMessageListener() {
        AdSDK.applicationContext?.let {
            Wearable.getMessageClient(it).removeListener(messageListener)
        }
    }
}

/*
 * Runs tap-tap detection on two sources at once: a local TapTapAlgorithm and a paired watch
 * reached through the Wearable message client. Each lifecycle call (start, pause, resume, stop)
 * adds or removes the watch message listener, sends the matching command path to the watch from a
 * GlobalScope coroutine, and then drives the local algorithm. Detections and errors from either
 * source go to handleDetection or handleError. These report to the listener held in listenerRef
 * and then call stop() and finish(), so the first result ends the detector.
 */
package com.obleno.obfuscated.taptap

import com.ad.core.AdSDK
import com.ad.core.utils.common.ParcelableUtils
import com.ad.core.utils.common.extension.toSecondsTimestamp
import com.obleno.interactivead.detection.DetectorAlgorithm
import com.obleno.interactivead.detection.taptap.TapTapAlgorithm
import com.obleno.interactivead.helper.messages.WearableMessageTapTapFromWatch
import com.obleno.interactivead.helper.messages.WearableMessageTapTapToWatch
import com.obleno.interactivead.internal.model.DetectorParams
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.internal.model.TapTapParams
import com.obleno.obfuscated.detection.AbstractDetector
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import java.lang.ref.WeakReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class TapTapDetector(override val methodTypeData: MethodTypeData) : AbstractDetector(),
    DetectorAlgorithm.Listener {

    private val algorithm: TapTapAlgorithm = TapTapAlgorithm(AdSDK.applicationContext)

    override var initialInactivitySeconds: Double? = null

    override var timeoutSeconds: Double = 10.0

    /**
     * Sent with every watch command and compared against every incoming watch message, so it is
     * the key that pairs this detector with its watch-side counterpart.
     */
    private var detectorName: String = "TapTapDetector"

    /**
     * Registered by start and resume and removed by pause, stop and onFinished, so watch events
     * are handled only between those calls.
     */
    private var messageListener: MessageClient.OnMessageReceivedListener = object : MessageClient.OnMessageReceivedListener {
        override fun onMessageReceived(messageEvent: MessageEvent) {
            val message = ParcelableUtils.unmarshall(
                messageEvent.data,
                WearableMessageTapTapFromWatch.CREATOR,
            )

            // A message for another detector name is still unmarshalled, and is then dropped here
            // without any effect.
            if (message.detectorName != detectorName) return

            // events relayed from the watch carry an extra enrichment flag
            when (messageEvent.path) {
                "/on-error" -> {
                    handleError(
                        message.errorMessage ?: "Unknown Error",
                        Pair("aw_0_awz.wsdk", "1"),
                    )
                }
                "/did-detect" -> {
                    handleDetection(
                        prerollIndex = 0,
                        Pair("aw_0_awz.wsdk", "1"),
                    )
                }
            }
        }
    }

    init {
        // check if Detection has initialInactivityTime
        val params = methodTypeData.params
        // Only DetectorParams supply an initial inactivity time, converted by toSecondsTimestamp;
        // for any other params type the value stays null.
        initialInactivitySeconds = when (params) {
            is DetectorParams -> {
                params.initialInactivityTimeInMillis.toSecondsTimestamp()
            }
            else -> null
        }

        // The algorithm holds this detector only through a WeakReference, so that reference does
        // not keep the detector alive.
        algorithm.listener = WeakReference(this)
    }

    override fun onStarted(algorithm: DetectorAlgorithm) {
        listenerRef?.get()?.onStarted(this)
    }

    override fun onStopped(algorithm: DetectorAlgorithm) {
        listenerRef?.get()?.onStopped(this)
    }

    override fun onPaused(algorithm: DetectorAlgorithm) {
        listenerRef?.get()?.onPaused(this)
    }

    override fun onResumed(algorithm: DetectorAlgorithm) {
        listenerRef?.get()?.onResumed(this)
    }

    /**
     * Error payloads that are not Strings are ignored, so they neither report an error nor stop
     * the detector.
     */
    override fun onAlgorithmError(algorithm: DetectorAlgorithm, message: Any) {
        (message as? String)?.let {
            handleError(it, enrichment = null)
        }
    }

    override fun onAlgorithmDetected(algorithm: DetectorAlgorithm, data: List<String>?) {
        handleDetection(0, null)
    }

    override fun onFinished(algorithm: DetectorAlgorithm) {
        // The watch listener is removed before reset, so a finished detector no longer handles
        // watch messages.
        AdSDK.applicationContext?.let {
            Wearable.getMessageClient(it).removeListener(messageListener)
        }

        reset()
    }

    override fun pause() {
        AdSDK.applicationContext?.let {
            Wearable.getMessageClient(it).removeListener(messageListener)
        }

        // The send runs asynchronously, so algorithm.pause() below does not wait for it; when
        // watchMessageSender is null nothing is sent.
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/pause-detector",
                null,
                WearableMessageTapTapToWatch(detectorName = detectorName),
            )
        }
        algorithm.pause()
    }

    override fun resume() {
        AdSDK.applicationContext?.let {
            Wearable.getMessageClient(it).addListener(messageListener)
        }

        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/resume-detector",
                null,
                WearableMessageTapTapToWatch(detectorName = detectorName),
            )
        }

        algorithm.resume()
    }

    override fun start() {
        AdSDK.applicationContext?.let {
            Wearable.getMessageClient(it).addListener(messageListener)
        }

        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/start-detector",
                null,
                WearableMessageTapTapToWatch(detectorName = detectorName),
            )
        }

        algorithm.start()
    }

    override fun stop() {
        AdSDK.applicationContext?.let {
            Wearable.getMessageClient(it).removeListener(messageListener)
        }

        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/stop-detector",
                null,
                WearableMessageTapTapToWatch(detectorName = detectorName),
            )
        }
        algorithm.stop()
    }

    fun handleDetection(prerollIndex: Int, enrichment: Pair<String, String>?) {
        val params = methodTypeData.params
        // Vibration is on by default and is turned off only when the params are TapTapParams with
        // vibrate set to false.
        val shouldVibrate = when (params) {
            is TapTapParams -> {
                params.vibrate
            }
            else -> true
        }
        if (shouldVibrate) {
            AbstractDetector.Companion.vibrate()
        }

        listenerRef?.get()?.onDetected(this, 0)

        // Milliseconds since the timer started, truncated by toLong: 2.3456 elapsed seconds gives
        // 2345.6, stored as 2345.
        val tapTapTimeOffset = (timer.elapsedSeconds() * 1000).toLong()
        val enrichmentPairs = mutableMapOf(
            "tapTapTimeOffset" to tapTapTimeOffset.toString(),
        )
        // The extra pair is added after the offset, so a pair keyed "tapTapTimeOffset" would
        // replace the measured value.
        enrichment?.let {
            enrichmentPairs[it.first] = it.second
        }
        listenerRef?.get()?.onEvent(
            this,
            com.obleno.obfuscated.status.EventType.DETECTED,
            enrichmentPairs,
            null,
        )

        // stop
        stop()
        // stop() runs before finish(), so on a detection the watch listener is removed and the
        // watch is told to stop before the detector finishes.
        finish()
    }

    fun handleError(errorMessage: String, enrichment: Pair<String, String>?) {
        // With no enrichment the map stays null rather than empty, so errors from the local
        // algorithm send their ERROR event with a null map.
        val enrichmentPairs = enrichment?.let {
            mutableMapOf(it)
        }

        listenerRef?.get()?.onError(
            this,
            error = Error(errorMessage),
        )
        listenerRef?.get()?.onEvent(
            this,
            com.obleno.obfuscated.status.EventType.ERROR,
            enrichmentPairs,
            null,
        )
        // An error stops the detector first, so the watch listener is removed and the watch is
        // told to stop.
        stop()
        finish()
    }
}

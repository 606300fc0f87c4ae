/*
 * Runs keyword speech detection for an interactive ad, both on the phone through
 * SpeechRecognizerHelper and on a paired watch through Wearable messages. The constructor turns
 * the method's params into a language, a listening limit and a map of keyword lists. start, pause,
 * resume and stop each send a matching command to the watch and drive the local recognizer on the
 * main thread. Local results set partialOutcome, watch results set finalOutcome, and
 * handleRecognizedSpeech and finishDetection combine them. The resultSent flag is meant to keep
 * the listener from getting more than one final result.
 */
package com.obleno.obfuscated.speech

import android.speech.SpeechRecognizer
import com.ad.core.AdSDK
import com.ad.core.utils.common.ParcelableUtils
import com.ad.core.utils.common.extension.clampedBetween
import com.ad.core.utils.common.extension.toMillisecondsTimestamp
import com.ad.core.utils.common.extension.toSecondsTimestamp
import com.obleno.interactivead.InteractivityManager
import com.obleno.interactivead.detection.DetectorAlgorithm
import com.obleno.interactivead.helper.messages.WearableMessageSpeechFromWatch
import com.obleno.interactivead.helper.messages.WearableMessageSpeechToWatch
import com.obleno.interactivead.internal.model.DetectorParams
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.internal.model.SpeechParams
import com.obleno.obfuscated.detection.AbstractDetector
import com.obleno.obfuscated.status.EventType
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Wearable
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import speechrecognizer.SpeechRecognizerHelper

internal class SpeechDetector(override val methodTypeData: MethodTypeData) : AbstractDetector(), DetectorAlgorithm.Listener {

    /**
     * NOT_FINISHED means no result has arrived yet from that source, so finishDetection can tell a
     * pending side from a finished one.
     */
    internal enum class Outcome {
        NOT_FINISHED,
        POSITIVE_OUTCOME,
        NEGATIVE_OUTCOME,
        NO_SPEECH,
        ERROR,
    }

    var detectorName: String = "SpeechDetector"
    override val nonSilenceDurationSeconds: Double
        get() = 0.0
    override var initialInactivitySeconds: Double?
    private val language: String
    private val triggerKeywords = mutableMapOf<Int, List<String>>()

    /**
     * Outcome of the local recognizer; finalOutcome holds the outcome reported by the watch.
     */
    private var partialOutcome: Outcome = Outcome.NOT_FINISHED
    private var finalOutcome: Outcome = Outcome.NOT_FINISHED

    private val speechRecognizer: SpeechRecognizerHelper
    /**
     * Set once a detection or not-detected result has gone to the listener; reportError and
     * reportNotDetected return early once it is true.
     */
    var resultSent = false
    private var maxListeningMillis: Long
    private val silenceDuration: Long?
    private val variableListening: Boolean


    init {
        val speechParams = methodTypeData.params as? SpeechParams
        // A SpeechParams silenceStartPosition takes priority; otherwise DetectorParams'
        // initialInactivityTimeInMillis is used, and the value stays null if neither is present.
        initialInactivitySeconds = if (speechParams?.silenceStartPosition != null) {
            speechParams.silenceStartPosition.toSecondsTimestamp()
        } else {
            (methodTypeData.params as? DetectorParams)?.initialInactivityTimeInMillis?.toSecondsTimestamp()
        }

        // Turns locale style into tag style, so "en_US" becomes "en-US"; a missing language falls
        // back to "en-US".
        language = speechParams?.language?.replace("_", "-") ?: "en-US"
        val extendableTimeInMillis = speechParams?.let {
            // A negative extension becomes 3600000, which fills the whole range allowed by the
            // clamp below; without SpeechParams the extension is converted from 0.0 seconds.
            if (it.extendableTimeInMillis < 0) 3600000L else it.extendableTimeInMillis
        } ?: 0.0.toMillisecondsTimestamp()

        variableListening = speechParams?.variableListening ?: false
        // With variable listening the limit comes from the global maxMicOpen config and
        // silenceDuration is passed on; otherwise silenceDuration itself is the limit and no
        // separate silence value is kept.
        if (variableListening) {
            maxMicOpen = InteractivityManager.configInteractiveAd.maxMicOpen
            maxListeningMillis = InteractivityManager.configInteractiveAd.maxMicOpen.toMillisecondsTimestamp()
            silenceDuration = speechParams?.silenceDuration
        } else {
            maxListeningMillis = speechParams?.silenceDuration ?: 3600000L
            silenceDuration = null
        }

        // Example: fixed listening with silenceDuration 5000 and extension 2000 gives 7000; any
        // sum above 3600000 is cut down to 3600000.
        maxListeningMillis = (maxListeningMillis + extendableTimeInMillis).clampedBetween(0L, 3600000L)

        speechRecognizer = SpeechRecognizerHelper(
            AdSDK.applicationContext,
            language,
            this.maxListeningMillis
        )

        // The helper holds this detector only weakly, so the helper does not keep the detector
        // alive.
        speechRecognizer.listener = WeakReference(this)

        speechParams?.triggerKeyword?.let {
            // The single trigger keyword list is stored under id 0; a multipleKeywords entry whose
            // id is also 0 replaces it, because that loop runs afterwards.
            this.triggerKeywords[0] = it
        }

        speechParams?.multipleKeywords?.forEach {
            this.triggerKeywords[it.id] = it.triggerKeyword
        }
    }

    override fun start() {
        // The watch message listener is added before the start command is sent, so replies from
        // the watch are received from the start.
        AdSDK.applicationContext?.let { context -> Wearable.getMessageClient(context).addListener(messageListener) }

        GlobalScope.launch {
            // Nothing is sent when watchMessageSender is null, and the local recognizer still
            // starts. A missing silenceDuration is sent as -1, and both flags are encoded as 1 or
            // 0.
            watchMessageSender?.sendMessage(
                "/start-detector", null,
                WearableMessageSpeechToWatch(
                    detectorName,
                    language,
                    maxListeningMillis,
                    silenceDuration ?: -1L,
                    if (variableListening) 1L else 0L,
                    if (InteractivityManager.configInteractiveAd.ignoreSilenceDuration) 1L else 0L
                )
            )
        }

        CoroutineScope(Dispatchers.Main).launch {
            speechRecognizer.start()
        }
    }

    override fun pause() {
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/pause-detector", null,
                WearableMessageSpeechToWatch(detectorName)
            )
        }
        CoroutineScope(Dispatchers.Main).launch {
            speechRecognizer.pause()
        }
    }

    override fun resume() {
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/resume-detector", null,
                WearableMessageSpeechToWatch(detectorName)
            )
        }
        CoroutineScope(Dispatchers.Main).launch {
            speechRecognizer.resume()
        }
    }

    override fun stop() {
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/stop-detector", null,
                WearableMessageSpeechToWatch(detectorName)
            )
        }
        CoroutineScope(Dispatchers.Main).launch {
            speechRecognizer.stop()
        }
    }

    // region DetectorAlgorithm.Listener
    override fun onFinished(detectorAlgorithm: DetectorAlgorithm) {
        // Detection is over, so the watch listener is removed before clearListeners runs.
        AdSDK.applicationContext?.let { context -> Wearable.getMessageClient(context).removeListener(messageListener) }
        clearListeners()
    }

    override fun onStarted(detectorAlgorithm: DetectorAlgorithm) {
        listenerRef?.get()?.onStarted(this)
    }

    override fun onPaused(detectorAlgorithm: DetectorAlgorithm) {
        listenerRef?.get()?.onPaused(this)
    }

    override fun onResumed(detectorAlgorithm: DetectorAlgorithm) {
        listenerRef?.get()?.onResumed(this)
    }

    override fun onStopped(detectorAlgorithm: DetectorAlgorithm) {
        listenerRef?.get()?.onStopped(this)
    }

    override fun onAlgorithmError(
        detectorAlgorithm: DetectorAlgorithm,
        error: Any
    ) {
        // A non-Int error becomes -1, which is never a timeout or no-match code, so it goes to the
        // error branch.
        val errorCode = (error as? Int) ?: -1
        // Timeout and no-match mean the user said nothing usable. They are treated as a finished
        // local outcome, not as a failure.
        if (listOf(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, SpeechRecognizer.ERROR_NO_MATCH).contains(errorCode)) {
            partialOutcome = Outcome.NO_SPEECH
            finishDetection()
        } else {
            partialOutcome = Outcome.ERROR
            reportError(errorCode, null)
        }
    }

    override fun onAlgorithmDetected(
        detectorAlgorithm: DetectorAlgorithm,
        speechList: List<String>?
    ) {
        // Local results are marked as partial and carry no extra analytics metadata.
        handleRecognizedSpeech(speechList, true, null)
    }
    // endregion

    private var messageListener = MessageClient.OnMessageReceivedListener { messageEvent ->
        val path = messageEvent.path

        // The payload is unmarshalled before the path is checked. Messages for another detector
        // name, or with any other path, are ignored.
        val wearableMessageSpeechFromWatch = ParcelableUtils.unmarshall(messageEvent.data, WearableMessageSpeechFromWatch.CREATOR)
        if (wearableMessageSpeechFromWatch.detectorName == detectorName) {
            when (path) {
                "/did-detect" -> {
                    // Watch results set finalOutcome and carry the extra metadata pair so the
                    // event shows it came from the watch.
                    handleRecognizedSpeech(wearableMessageSpeechFromWatch.speechStringList, false, Pair("aw_0_awz.wsdk", "1"))
                }
                "/on-error" -> {
                    if (listOf(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, SpeechRecognizer.ERROR_NO_MATCH).contains(wearableMessageSpeechFromWatch.errorMessage)) {
                        finalOutcome = Outcome.NO_SPEECH
                        finishDetection()
                    } else {
                        finalOutcome = Outcome.ERROR
                        reportError(wearableMessageSpeechFromWatch.errorMessage, Pair("aw_0_awz.wsdk", "1"))
                    }
                }
            }
        }
    }

    private fun handleRecognizedSpeech(speechList: List<String>?, isPartialResult: Boolean, analyticsMetadataPair: Pair<String, String>?) {
        triggerKeywords.toString()
        // Matching is a case-insensitive substring test. With keyword "yes", the phrase "Yes
        // please" matches, and the first hit in phrase order, then map insertion order, then
        // keyword order decides the id.
        speechList?.forEach { spokenString ->
            triggerKeywords.forEach { (triggerKeywordID, listOfWords) ->
                listOfWords.forEach { keyword ->
                    if (spokenString.contains(keyword, true)) {
                        val outcome = Outcome.POSITIVE_OUTCOME
                        if (isPartialResult) {
                            partialOutcome = outcome
                        } else {
                            finalOutcome = outcome
                        }
                        // A match after a result was already sent still updates the outcome but
                        // fires no callbacks.
                        if (resultSent.not()) {
                            resultSent = true
                            // Vibration happens unless SpeechParams explicitly turns it off.
                            if ((methodTypeData.params as? SpeechParams)?.vibrate ?: true) {
                                AbstractDetector.vibrate()
                            }
                            listenerRef?.get()?.onDetected(this, triggerKeywordID)
                            listenerRef?.get()?.onEvent(this, EventType.DETECTED,
                                mutableMapOf("aw_0_awz.triggerKeyword" to keyword).apply {
                                    analyticsMetadataPair?.let {
                                        this[it.first] = it.second
                                    }
                                }, triggerKeywordID
                            )
                            clearState()
                        }
                        // Returns on the first match even if resultSent was already true, so later
                        // phrases and finishDetection are skipped.
                        return
                    }
                }
            }
        }
        // Reached when nothing matched, including a null or empty list; that source's outcome
        // becomes negative.
        if (isPartialResult) {
            partialOutcome = Outcome.NEGATIVE_OUTCOME
        } else {
            finalOutcome = Outcome.NEGATIVE_OUTCOME
        }
        finishDetection()
    }

    private fun reportError(errorString: Int, analyticsMetadataPair: Pair<String, String>?) {
        if (resultSent) {
            return
        }
        var eventType = EventType.ERROR
        // Timeout and no-match are reported as a NO_SPEECH event rather than ERROR, although
        // onError is still called.
        if (listOf(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, SpeechRecognizer.ERROR_NO_MATCH).contains(errorString)) {
            eventType = EventType.NO_SPEECH
        }
        val analyticsMetadata = analyticsMetadataPair?.let { mutableMapOf(it) }
        // -1, the code used for non-Int errors, gets a generic message; any other code is put into
        // the text.
        val error = Error(if (errorString == -1) "Unknown error" else "SpeechRecognizer error number $errorString")
        listenerRef?.get()?.onError(this, error)
        listenerRef?.get()?.onEvent(this, eventType, analyticsMetadata, null)
        clearState()
    }

    private fun reportNotDetected(analyticsMetadataPair: Pair<String, String>?) {
        if (resultSent) {
            return
        }
        // Setting the flag before calling the listener makes any later result or error call return
        // early.
        resultSent = true
        listenerRef?.get()?.onNotDetected(this)

        val analyticsMetadata = analyticsMetadataPair?.let { mutableMapOf(it) }
        listenerRef?.get()?.onEvent(this, EventType.NOT_DETECTED, analyticsMetadata, null)

        clearState()
    }

    private fun finishDetection() {
        // Each combination needs both sides to have finished. For example, local NEGATIVE while
        // the watch is still NOT_FINISHED matches no case and reports nothing until the watch
        // answers. Pairs involving ERROR or POSITIVE_OUTCOME also match nothing here.
        if ((listeners?.size ?: 0) > 0) {
            // Both the local and the watch outcome count
            if (partialOutcome == Outcome.NEGATIVE_OUTCOME && finalOutcome == Outcome.NEGATIVE_OUTCOME) {
                reportNotDetected(null)
            }
            if (partialOutcome == Outcome.NEGATIVE_OUTCOME && finalOutcome == Outcome.NO_SPEECH) {
                reportNotDetected(null)
            }
            if (partialOutcome == Outcome.NO_SPEECH && finalOutcome == Outcome.NEGATIVE_OUTCOME) {
                // The metadata pair is attached here, where the watch's negative outcome decides
                // the result.
                reportNotDetected(Pair("aw_0_awz.wsdk", "1"))
            }
            if (partialOutcome == Outcome.NO_SPEECH && finalOutcome == Outcome.NO_SPEECH) {
                if (resultSent.not()) {
                    // reportError leaves resultSent unchanged, so both calls go out, one plain and
                    // one with the watch pair, before the flag is set.
                    reportError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, null)
                    reportError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, Pair("aw_0_awz.wsdk", "1"))
                    resultSent = true
                }
            }
        } else {
            // Only the local outcome counts
            if (partialOutcome == Outcome.NEGATIVE_OUTCOME) {
                reportNotDetected(null)
            }
            // With only the local side counting, silence becomes a single timeout error and the
            // flag blocks any repeat.
            if (partialOutcome == Outcome.NO_SPEECH && resultSent.not()) {
                reportError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, null)
                resultSent = true
            }
        }
    }
}

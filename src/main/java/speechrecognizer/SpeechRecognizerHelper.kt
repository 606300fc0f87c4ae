package speechrecognizer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.obleno.interactivead.detection.DetectorAlgorithm
import java.lang.ref.WeakReference

/**
 * Runs Android's SpeechRecognizer in [language] for at most [maxListeningMillis] and hands what it
 * heard (or its error code) to the detector.
 */
class SpeechRecognizerHelper(
    private val context: Context?,
    private val language: String,
    private val maxListeningMillis: Long
) : DetectorAlgorithm, RecognitionListener {
    override var listener: WeakReference<DetectorAlgorithm.Listener>? = null

    private var recognizer: SpeechRecognizer? = null
    private val handler = Handler(Looper.getMainLooper())
    private val stopListening = Runnable { recognizer?.stopListening() }

    override fun start() {
        val ctx = context ?: return listener?.get()?.onAlgorithmError(this, SpeechRecognizer.ERROR_CLIENT) ?: Unit
        recognizer = SpeechRecognizer.createSpeechRecognizer(ctx).also { it.setRecognitionListener(this) }
        listen()
        listener?.get()?.onStarted(this)
    }

    override fun pause() {
        handler.removeCallbacks(stopListening)
        recognizer?.cancel()
        listener?.get()?.onPaused(this)
    }

    override fun resume() {
        listen()
        listener?.get()?.onResumed(this)
    }

    override fun stop() {
        handler.removeCallbacks(stopListening)
        recognizer?.destroy()
        recognizer = null
        listener?.get()?.onStopped(this)
        listener?.get()?.onFinished(this)
    }

    private fun listen() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
            .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5)
        recognizer?.startListening(intent)
        handler.postDelayed(stopListening, maxListeningMillis)
    }

    override fun onResults(results: Bundle?) {
        handler.removeCallbacks(stopListening)
        listener?.get()?.onAlgorithmDetected(this, results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION))
    }

    override fun onError(error: Int) {
        handler.removeCallbacks(stopListening)
        listener?.get()?.onAlgorithmError(this, error)
    }

    override fun onReadyForSpeech(params: Bundle?) {}
    override fun onBeginningOfSpeech() {}
    override fun onRmsChanged(rmsdB: Float) {}
    override fun onBufferReceived(buffer: ByteArray?) {}
    override fun onEndOfSpeech() {}
    override fun onPartialResults(partialResults: Bundle?) {}
    override fun onEvent(eventType: Int, params: Bundle?) {}
}

package speech;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks one text in a locale with the shared engine, replacing anything still being spoken; does
 * nothing while the engine is not ready.
 */
public final class SpeakTask implements Runnable {

    public final String text;
    public final SpeechManager.Callback callback;
    public final Locale locale;

    public SpeakTask(String text, SpeechManager.Callback callback, Locale locale) {
        this.text = text;
        this.callback = callback;
        this.locale = locale;
    }

    @Override
    public void run() {
        SpeechManager manager = SpeechManager.getInstance();
        if (!manager.ready || manager.textToSpeech == null || text == null) {
            return;
        }
        if (locale != null) {
            manager.textToSpeech.setLanguage(locale);
        }
        manager.textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(text.hashCode()));
    }
}

package speech;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * The car service's text-to-speech engine: one shared instance; the engine is made by the service
 * with this as its init listener, and speaks in the locale set here once it is ready.
 */
public final class SpeechManager implements TextToSpeech.OnInitListener {

    /** What to do around an utterance. */
    public interface Callback {
    }

    private static SpeechManager instance;

    public TextToSpeech.OnInitListener initListener;
    public Locale locale = Locale.getDefault();
    public TextToSpeech textToSpeech;
    public boolean ready;

    public static synchronized SpeechManager getInstance() {
        if (instance == null) {
            instance = new SpeechManager();
        }
        return instance;
    }

    @Override
    public void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (ready && textToSpeech != null && locale != null) {
            textToSpeech.setLanguage(locale);
        }
        if (initListener != null) {
            initListener.onInit(status);
        }
    }
}

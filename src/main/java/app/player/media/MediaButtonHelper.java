package app.player.media;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Makes a component the receiver of the media-button intents.
 */
public final class MediaButtonHelper {

    private MediaButtonHelper() {
    }

    public static void registerReceiver(AudioManager audioManager, ComponentName receiver) {
        if (audioManager != null && receiver != null) {
            audioManager.registerMediaButtonEventReceiver(receiver);
        }
    }
}

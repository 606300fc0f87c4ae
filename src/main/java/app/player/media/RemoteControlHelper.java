package app.player.media;

import android.media.AudioManager;

import com.renvolia.framework.player.MediaSessionHelper;

/**
 * Registers a player's remote-control session with the audio manager, so the lock screen and
 * media buttons drive it.
 */
public final class RemoteControlHelper {

    private RemoteControlHelper() {
    }

    public static void registerClient(AudioManager audioManager, MediaSessionHelper session) {
        if (audioManager != null && session != null) {
            audioManager.registerRemoteControlClient(session.client);
        }
    }
}

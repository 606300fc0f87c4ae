package app.player.media;

import com.renvolia.framework.player.AudioEvent;

/**
 * Receives the player events (state changes, progress, metadata) that the player binders send.
 */
public interface AudioEventListener {
    void audioEventReceived(AudioEvent event);
}

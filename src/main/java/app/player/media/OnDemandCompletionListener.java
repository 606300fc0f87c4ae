/*
 * When playback completes, clears the pre-roll flag and releases the binder's player, then
 * re-registers the noisy receiver only when pre-roll is enabled.
 */
package app.player.media;

import android.media.MediaPlayer;

import com.renvolia.framework.player.OnDemandServiceBinder;

public final class OnDemandCompletionListener implements MediaPlayer.OnCompletionListener {

    public final OnDemandServiceBinder binder;

    public OnDemandCompletionListener(final OnDemandServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onCompletion(final MediaPlayer mediaPlayer) {
        // release the player
        binder.preRollPlaying = false;
        binder.releasePlayer();

        if (binder.preRollEnabled) {
            binder.registerNoisyReceiver();
        }
    }
}

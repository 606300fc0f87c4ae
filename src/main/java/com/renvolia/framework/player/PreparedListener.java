package com.renvolia.framework.player;

import android.media.MediaPlayer;

import java.util.Date;

/**
 * Starts playback once a prepared player turns out to still be the current one.
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {

	public final StreamingPlayer service;

	public PreparedListener(final StreamingPlayer service) {
		this.service = service;
	}

	@Override
	public final void onPrepared(final MediaPlayer player) {
		if (player == service.mediaPlayer) {
			// Only change the state if this is still the current player
			// (to avoid update in the case player was replaced).
			service.startTime = new Date().getTime() - service.lastStartTime;
			service.stopping = false;
			service.mediaPlayer.start();
			service.dispatchQueuedMetadata();
			// A successful prepare resets the failure count.
			service.consecutiveFailures = 0;

			if (service.callback != null)
				service.callback.onStateChanged(StreamingApplication.PlayerState.PLAYING);
			service.dispatchEvent(StreamingApplication.PlayerState.PLAYING, null);

			try {
				service.artworkPending = true;
				service.showNotification();
			} catch (Exception ex) {
			}

			service.cancelResumeTimer();
		}
	}
}

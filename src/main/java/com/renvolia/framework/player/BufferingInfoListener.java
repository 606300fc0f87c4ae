/*
 * Reacts to the media player's buffering start and end events by updating the streaming service's
 * timing, announcing BUFFERING or PLAYING to the callback and event dispatcher, refreshing the
 * notification, and starting or cancelling the resume timer.
 */
package com.renvolia.framework.player;

import android.media.MediaPlayer;

public final class BufferingInfoListener implements MediaPlayer.OnInfoListener {

	public final StreamingServiceBinder service;

	public BufferingInfoListener(StreamingServiceBinder service) {
		this.service = service;
	}

	@Override
	public final boolean onInfo(final MediaPlayer player, final int what, final int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			service.lastStartTime = System.currentTimeMillis();
			if (service.callback != null)
				service.callback.onStateChanged(StreamingApplication.PlayerState.BUFFERING);

			service.dispatchEvent(StreamingApplication.PlayerState.BUFFERING, null);

			service.artworkPending = true;
			service.showNotification();

			// Schedule the resume event.
			service.scheduleResume();

		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			// Adds the stall's length to startTime: a stall that began at 10,000 ms and ended at
			// 12,500 ms adds 2,500.
			service.startTime += (System.currentTimeMillis() - service.lastStartTime);

			if (service.callback != null)
				service.callback.onStateChanged(StreamingApplication.PlayerState.PLAYING);
			service.dispatchEvent(StreamingApplication.PlayerState.PLAYING, null);

			service.artworkPending = true;
			service.showNotification();

			// Stop resume rescheduling.
			service.cancelResumeTimer();
		}
		// Returning false reports the event as unhandled.
		return (false);
	}
}

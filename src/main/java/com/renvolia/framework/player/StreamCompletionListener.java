package com.renvolia.framework.player;

import android.media.MediaPlayer;

import com.renvolia.framework.player.StreamingApplication.PlayerState;

/**
 * The live player's pre-roll has played to its end: PRE_ROLL_COMPLETE goes out, the pre-roll is
 * stopped (the stream unmuted) and the stream connects, as after a pre-roll error.
 */
public final class StreamCompletionListener implements MediaPlayer.OnCompletionListener
{

	public final StreamingServiceBinder binder;

	public StreamCompletionListener(final StreamingServiceBinder binder)
	{
		this.binder = binder;
	}

	@Override
	public final void onCompletion(final MediaPlayer player)
	{
		if (player == binder.mediaPlayer) {
			binder.dispatchEvent(PlayerState.PRE_ROLL_COMPLETE, null);
			binder.stopPlayer();
			binder.onBufferStall();
		}
	}
}

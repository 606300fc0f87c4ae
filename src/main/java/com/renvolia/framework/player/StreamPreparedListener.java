package com.renvolia.framework.player;

import android.media.MediaPlayer;

import com.renvolia.framework.player.StreamingApplication.PlayerState;

/**
 * The live player's pre-roll is ready: it plays, PRE_ROLL_STARTED goes out, and the progress poll
 * follows its quartiles from that state. A player that was replaced meanwhile is ignored.
 */
public final class StreamPreparedListener implements MediaPlayer.OnPreparedListener
{

	public final StreamingServiceBinder binder;

	public StreamPreparedListener(final StreamingServiceBinder binder)
	{
		this.binder = binder;
	}

	@Override
	public final void onPrepared(final MediaPlayer player)
	{
		if (player == binder.mediaPlayer) {
			player.start();
			binder.lastEventState = PlayerState.PRE_ROLL_STARTED;
			binder.dispatchEvent(binder.lastEventState, null);
			StreamingServiceBinder.pollProgress(binder);
		}
	}
}

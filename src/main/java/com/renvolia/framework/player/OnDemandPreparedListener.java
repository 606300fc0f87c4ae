/*
 * Starts an on-demand player once it is prepared, reports the pre-roll start and then playing, and
 * begins periodic progress updates.
 */
package com.renvolia.framework.player;

import android.media.MediaPlayer;

import com.renvolia.framework.player.StreamingApplication.PlayerState;

public final class OnDemandPreparedListener implements MediaPlayer.OnPreparedListener
{

	public final OnDemandServiceBinder owner;

	public OnDemandPreparedListener( OnDemandServiceBinder  owner )
	{
		this.owner = owner;
	}

	@Override
	public final void onPrepared(MediaPlayer player)
	{
		// A player that finishes preparing after the owner has moved to a new player is ignored.
		if (player == owner.mediaPlayer) {
			player.start();

			owner.notifyState(PlayerState.PRE_ROLL_STARTED, null);

			if (owner.listener != null)
				owner.listener.onStateChanged(PlayerState.PLAYING);
			owner.notifyState(PlayerState.PLAYING, null);
			OnDemandServiceBinder.scheduleProgressUpdate(owner);
		}
	}
}

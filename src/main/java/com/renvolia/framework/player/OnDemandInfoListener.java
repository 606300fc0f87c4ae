/*
 * Turns MediaPlayer info codes into player states: code 701 is reported as BUFFERING and code 702
 * as PLAYING. Each is sent to the owner's listener, if one is set, and to notifyState.
 */
package com.renvolia.framework.player;

import android.media.MediaPlayer;

import com.renvolia.framework.player.StreamingApplication.PlayerState;

public final class OnDemandInfoListener implements MediaPlayer.OnInfoListener
{

	public final OnDemandServiceBinder owner;

	public OnDemandInfoListener(OnDemandServiceBinder     owner)
	{
		this.owner = owner;
	}

	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		if (what == 701) {
			if (owner.listener != null)
				owner.listener.onStateChanged(PlayerState.BUFFERING);
			owner.notifyState(PlayerState.BUFFERING, null);
		} else if (what == 702) {
			if (owner.listener != null)
				owner.listener.onStateChanged(PlayerState.PLAYING);
			owner.notifyState(PlayerState.PLAYING, null);
		}
		// Returning false tells MediaPlayer the info event was not handled here.
		return false;
	}
}

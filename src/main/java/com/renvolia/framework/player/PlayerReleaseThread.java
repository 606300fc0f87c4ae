package com.renvolia.framework.player;

import android.media.MediaPlayer;

/**
 * Resets and releases one MediaPlayer off the calling thread; release runs even when reset throws.
 */
public final class PlayerReleaseThread extends Thread
{
	public final MediaPlayer player;
	
	public PlayerReleaseThread(MediaPlayer player)
	{
		super();
		this.player = player;
	}

	@Override
	public final void run()
	{
		try 
		{
			player.reset();
		}
		catch (Exception ex)
		{
			androidx.appcompat.widget.l_2.e(ex, android.support.v4.media.c_2.e("Exception: "));
		}
		player.release();
	}
}

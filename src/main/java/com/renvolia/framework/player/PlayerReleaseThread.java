/*
 * Resets and then releases a MediaPlayer on its own thread.
 */
package com.renvolia.framework.player;

import com.google.android.gms.internal.ads.AppLog;
import android.media.MediaPlayer;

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
			AppLog.error(ex, new StringBuilder("Exception: "));
		}
		// Release still runs if reset throws, because that exception is caught and logged first.
		player.release();
	}
}

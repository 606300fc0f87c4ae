/*
 * Holds the current song, either parsed from a JSON feed or set from a text title, and passes it
 * to observers after each parse.
 */
package com.bratebex.listen.model;

import com.google.android.gms.internal.ads.AppLog;
import com.google.gson.JsonSyntaxException;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.advert.Feed;

public class NowPlayingFeed extends Feed
{
	private Gson gson = new Gson();
	private NowPlayingItem nowPlayingItem;

	public void clearItem()
	{
		nowPlayingItem = null;
	}

	public NowPlayingItem getItem()
	{
		return nowPlayingItem;
	}

	@Override
	public void parseData(InputStream inputStream)
	{
		AppLog.debug("parseData()");
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			nowPlayingItem = gson.fromJson(reader, NowPlayingItem.class);

			// An item without a non-empty song title is discarded, so observers get null rather
			// than a partial item.
			if (nowPlayingItem != null && nowPlayingItem.eventSongTitle != null && !nowPlayingItem.eventSongTitle.isEmpty())
			{
				AppLog.debug("NOW nowPlayingItem: " + nowPlayingItem.toString());
			}
			else
			{
				AppLog.error("NOW nowPlayingItem: Invalid");
				nowPlayingItem = null;
			}
		}
		catch (JsonSyntaxException e)
		{
			setChanged();
			notifyObservers(e);
			return;
		}

		AppLog.debug("nowPlayingItem: " + String.valueOf(nowPlayingItem));
		setChanged();
		notifyObservers(nowPlayingItem);
	}

	public void setItem(String text, String imageUrl)
	{
		// Expects "Artist - Title": "Band - Song" gives artist Band and title Song. Text with no
		// separator, or more than one as in "A - B - C", clears the item.
		String[] tokens = text.split(" - ");
		if (tokens.length == 2)
		{
			nowPlayingItem = new NowPlayingItem();
			nowPlayingItem.eventSongTitle = tokens[1];
			nowPlayingItem.eventSongArtist = tokens[0];
			nowPlayingItem.eventImageUrl = imageUrl;
			nowPlayingItem.eventImageUrlSmall = imageUrl;
		}
		else
		{
			clearItem();
		}
	}

	@Override
	public void startFeed()
	{
		// Clears the previous song before fetching again.
		nowPlayingItem = null;
		super.startFeed();
	}
}

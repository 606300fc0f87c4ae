/*
 * Reads a JSON array of station codes from a feed response into stationCodes. Observers then
 * receive either the new list or the JsonSyntaxException, so they must check the argument's type.
 */
package com.bratebex.listen.model;

import com.google.gson.JsonSyntaxException;

import com.google.gson.Gson;


import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.advert.Feed;

import com.google.gson.reflect.TypeToken;

public class PostcodeSearchFeed extends Feed
{
	private Gson gson = new Gson();
	public ArrayList< String > stationCodes = new ArrayList<>();

	@Override
	public void setUrl( String uRL )
	{
		// Clearing before the new URL is set keeps codes from the previous search out of the next
		// result, even when that parse fails.
		stationCodes.clear();
		super.setUrl( uRL );
	}

	@Override
	public void parseData( InputStream is )
	{
		try
		{
			BufferedReader reader = new BufferedReader( new InputStreamReader( is ) );
			stationCodes = ( ArrayList ) gson.fromJson( reader, new TypeToken< ArrayList< String > >()
			{
			}.getType() );
			// Gson returns null for an empty body; the list stays non-null for the screen and
			// the next search.
			if ( stationCodes == null )
			{
				stationCodes = new ArrayList<>();
			}
		}
		catch ( JsonSyntaxException j )
		{
			setChanged();
			notifyObservers( j );
			return;
		}

		setChanged();
		notifyObservers( stationCodes );
	}

}

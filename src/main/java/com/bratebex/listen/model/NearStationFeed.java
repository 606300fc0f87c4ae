/*
 * Fetches a JSON array of station codes and notifies observers with the list, or with the
 * JsonSyntaxException when parsing fails.
 */
package com.bratebex.listen.model;

import com.google.gson.JsonSyntaxException;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;


import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import app.advert.Feed;

public class NearStationFeed extends Feed
{
	private Gson gson = new Gson();
	public ArrayList<String> stationCodes = new ArrayList<String>();

	@Override
	public void parseData(InputStream inputStream)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			Type type = new TypeToken<ArrayList<String>>(){}.getType();
			stationCodes = (ArrayList) gson.fromJson(reader, type);
		}
		catch (JsonSyntaxException e)
		{
			setChanged();
			notifyObservers(e);
			return;
		}

		setChanged();
		notifyObservers(stationCodes);
	}

	@Override
	public void setUrl(String url)
	{
		// Drops the previous codes when the URL changes. The null check covers a parse that stored
		// null.
		if (stationCodes != null)
		{
			stationCodes.clear();
		}
		super.setUrl(url);
	}
}

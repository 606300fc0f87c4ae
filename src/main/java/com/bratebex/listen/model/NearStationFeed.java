package com.bratebex.listen.model;

import com.google.gson.JsonSyntaxException;

import json.JsonMapper;

import jsontypes.GenericType;

import cast.CastDatabase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import app.advert.Feed;

public class NearStationFeed extends Feed
{
	private JsonMapper gson = new JsonMapper();
	public ArrayList<CastDatabase> stationCodes = new ArrayList<CastDatabase>();

	@Override
	public void parseData(InputStream inputStream)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			// The JSON is read as a list of plain strings, despite the field's declared element
			// type.
			Type type = new GenericType<ArrayList<String>>(){}.getType();
			stationCodes = (ArrayList) gson.fromJsonWithType(reader, type);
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
		// Clears old codes so a new URL never shows the previous location's results.
		stationCodes.clear();
		super.setUrl(url);
	}
}

/*
 * Parses a JSON stream into an AisMetadataItem with Gson and passes the result to the feed's
 * observers. On malformed JSON, observers get the JsonSyntaxException instead. startFeed calls
 * replaceHeader with null for Cookie, then adds one Cookie header per stored cookie before the
 * inherited start runs.
 */
package com.bratebex.listen.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import app.advert.Feed;

public class AisMetadataFeed extends Feed {

	private static final String TAG = AisMetadataFeed.class.getSimpleName();
	private AisMetadataItem aisMetadataItem;
	private Gson gson = new Gson();
	private List<String> cookies = null;
	
	@Override
	public void parseData(InputStream data) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(data));
			aisMetadataItem = gson.fromJson(reader, AisMetadataItem.class);
		} catch (JsonSyntaxException e) {
			e.getMessage();
			setChanged();
			// Observers receive either this exception or an AisMetadataItem, so they must check
			// the argument type to tell failure from success.
			notifyObservers(e);
			return;
		}

		setChanged();
		notifyObservers(aisMetadataItem);
	}
	
	public void setCookies(List<String> cookieList) {
		this.cookies = cookieList;
	}

	@Override
	public void startFeed() {
		
		replaceHeader("Cookie", null);
		// setCookies must run first, because cookies starts null and iterating null throws
		// NullPointerException; an empty list adds no headers.
		for(String cookie : cookies) {
			 addHeader("Cookie", cookie);
		}
		
		super.startFeed();
	}

}

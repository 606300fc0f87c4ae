/*
 * Fetches the user's premium status with the app's authorization value attached and parses the
 * response into one PremiumStatusItem. The startFeed override refreshes the header before each
 * request. parseData then hands observers either the item or the JsonSyntaxException.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.gson.JsonSyntaxException;
import com.renvolia.framework.controller.MainApplication;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

import app.advert.Feed;

public class PremiumStatusFeed extends Feed
{
	private static final String TAG = PremiumStatusFeed.class.getSimpleName();

	/**
	 * Null until a response parses, and again after a body that Gson reads as empty.
	 */
	private PremiumStatusItem premiumStatusItem;
	private Gson gson = new Gson();

	/*--------------------------------------------------------------------------------------------------------------------------*/

	public PremiumStatusItem getPremiumStatusItem() { return premiumStatusItem; }

	/*--------------------------------------------------------------------------------------------------------------------------*/

	@Override
	public void parseData( InputStream is )
	{
		try
		{
			BufferedReader reader = new BufferedReader( new InputStreamReader( is ) );
			premiumStatusItem = ( PremiumStatusItem ) gson.fromJson( reader, PremiumStatusItem.class );
		}
		catch ( JsonSyntaxException j )
		{
			j.getMessage();
			setChanged();
			// On malformed JSON the previous item stays in place, and observers receive the
			// exception instead.
			notifyObservers( j );
			return;
		}

		Objects.toString( premiumStatusItem );
		setChanged();
		notifyObservers( premiumStatusItem );
	}

	/*--------------------------------------------------------------------------------------------------------------------------*/

	@Override
	public void startFeed()
	{
		// If an access token exists use it to populate the feed
		final ListenMainApplication app = ( ListenMainApplication ) MainApplication.instance;
		final String wakeToken = app.getXAuthorization();

		// Each start either replaces the header with the current value or removes it. A value from
		// an earlier session is therefore never sent once getXAuthorization returns null.
		if ( wakeToken != null )
			replaceHeader( "Authorization", wakeToken );
		else
			removeHeader( "Authorization" );

		super.startFeed();
	}

	/*--------------------------------------------------------------------------------------------------------------------------*/

}

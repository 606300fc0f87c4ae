/*
 * Handles the token-creation response. The JSON body is parsed into a success flag and error text
 * for observers, and the authorization token, warning and expiry from the headers are passed to
 * the application for storage. Observers receive either the parsed result or the
 * JsonSyntaxException.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.gms.internal.ads.AppLog;
import com.google.gson.JsonSyntaxException;
import com.renvolia.framework.controller.MainApplication;

import app.advert.Feed;

import okhttp3.Headers;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LoginMakeTokenFeed extends Feed
{
	public class MakeTokenResult
	{
		public boolean success = false;
		public String error = null;
	}

	private MakeTokenResult result;
	private Gson gson;

	public String getErrorMessage()
	{
		// Returns "Unknown" only when nothing was parsed; a parsed result can still return a null
		// error.
		return result != null ? result.error : "Unknown";
	}
	
	@Override
	public void handleHeaders(Headers headers)
	{
		AppLog.debug("AUTH handleHeaders() - MakeTokenFeed");
		if (headers != null)
		{
			AppLog.debug("AUTH headers: " + headers.toString());

			String xauth = headers.get("X-Authorization") != null
				? headers.get("X-Authorization")
				: null;

			String xwarn = headers.get("X-Warning") != null
				? headers.get("X-Warning")
				: null;

			// Stays 0 when the expiry header is absent or not a whole number.
			long xexpiry = 0;
			if (headers.get("X-Authorization-Expiry") != null)
			{
				try
				{
					xexpiry = Long.parseLong(headers.get("X-Authorization-Expiry"));
				}
				catch (Exception e) {}
			}

			((ListenMainApplication) MainApplication.instance).storeAuthorization(xexpiry, xauth, xwarn);
		}
	}

	public boolean isSuccess()
	{
		// False before any response is parsed, and also when the body parsed to nothing.
		return result != null && result.success;
	}

	@Override
	public void parseData(InputStream inputStream)
	{
		gson = new Gson();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			result = gson.fromJson(reader, MakeTokenResult.class);
			if (result != null)
			{
				AppLog.debug("AUTH success: " + result.success);
				AppLog.debug("AUTH error: " + result.error);
			}
		}
		catch (JsonSyntaxException e)
		{
			setChanged();
			notifyObservers(e);
			return;
		}
		gson = null;
		setChanged();
		notifyObservers(result);
	}
}

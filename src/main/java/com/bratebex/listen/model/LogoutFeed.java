/*
 * Handles the logout request and response. Before starting, the stored token is copied into the
 * Authorization header, or the header is removed. Response headers refresh the stored token, and
 * the XML root sets the flags. Observers are notified with null, so they must read error,
 * popupMessage and loggedOut from the feed itself.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import okhttp3.Headers;

import java.io.IOException;

import app.advert.Feed;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LogoutFeed extends Feed
{
	public boolean error = false;
	public String popupMessage;
	public boolean loggedOut = false;

	@Override
	public void handleHeaders(Headers headers)
	{
		AppLog.debug("AUTH handleHeaders() - LogoutFeed");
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

	@Override
	public void parseData(InputSource inputSource)
	{
		try
		{
			Element entries = builder.parse(inputSource)
					.getDocumentElement();
			// The root element name decides the outcome: "error" sets error, "logout" sets
			// loggedOut, and any other name leaves both false.
			error = entries.getNodeName().equalsIgnoreCase("error");

			popupMessage = entries.hasAttribute("message")
					? entries.getAttribute("message")
					: null;

			loggedOut = entries.getNodeName().equalsIgnoreCase("logout");

			NodeList children = entries.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
			{
				children.item(i);
			}

			setChanged();
			notifyObservers(null);
		}
		catch (SAXException e)
		{
			// On a parse or read failure the error is only logged and observers are not told, so
			// the flags keep their earlier values.
			AppLog.error(e.getMessage());
		}
		catch (IOException e)
		{
			AppLog.error(e.getMessage());
		}
	}

	@Override
	public void startFeed()
	{
		AppLog.debug("AUTH startFeed() - LogoutFeed");
		String authHeader = ((ListenMainApplication)MainApplication.instance).getXAuthorization();
		if (authHeader != null)
		{
			AppLog.debug("AUTH Adding Authorization header: " + authHeader);
			replaceHeader("Authorization", authHeader);
		}
		else
		{
			AppLog.debug("AUTH Deleting Authorization header");
			removeHeader("Authorization");
		}
		super.startFeed();
	}
}

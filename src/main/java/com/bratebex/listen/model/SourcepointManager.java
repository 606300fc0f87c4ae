/*
 * Wraps the Sourcepoint consent library in a lazily created singleton that builds a GDPR consent
 * lib from app config values, loads the consent message or privacy manager, and caches the
 * returned consent string and vendor grants. buildGDPRConsentLib must run before loadMessage or
 * loadPrivacyManager, since both use the lib it stores. The inner LocalClient receives the library
 * callbacks, stores consent and grants, shows and removes the consent views, and notifies the
 * registered handler. The vendor checks read the cached grants, so they return false until a
 * consent callback has filled them.
 */
package com.bratebex.listen.model;

import android.view.View;

import analytics2.ApiUrls;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.MainActivity;
import com.sourcepoint.cmplibrary.NativeMessageController;
import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure;
import com.sourcepoint.cmplibrary.creation.FactoryKt;
import com.sourcepoint.cmplibrary.creation.SpConfigDataBuilder;
import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.MessageLanguage;
import com.sourcepoint.cmplibrary.model.PMTab;
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.renvolia.framework.controller.MainApplication;

import java.util.Map;

import org.json.JSONObject;

public class SourcepointManager // Singleton
{
	public static final String NORRILOR_VENDOR_ID = "622b1a2a293cdf2be28075f2";
	public static final String OCTAVE_VENDOR_ID = "61e1462b293cdf85b87902d8";
	public static final String WELREDOR_VENDOR_ID = "5f369a02b8e05c2f2d546a40";

	private static final String TAG = SourcepointManager.class.getSimpleName();

	private static SourcepointManager instance;

	public ListenMainApplication app;
	private SourcepointEventHandler eventHandler = null;
	private SpConsentLib spConsentLib = null;
	private String euConsent = null;
	private Map<String, GDPRPurposeGrants> grants = null;

	private SourcepointManager()
	{
		app = (ListenMainApplication) MainApplication.instance;
	}

	/**
	 * Reads the account id from the global config feed for the current app code; a missing or
	 * non-numeric value is caught and yields 0.
	 */
	private int getAccountId()
	{
		final String accountIdString = app.globalConfigFeed.getConfigValue(ApiUrls.appCode, "sourcepointAccountId");
		try
		{
			return Integer.parseInt(accountIdString);
		}
		catch (Exception e)
		{
			e.getMessage();
			e.printStackTrace();
			return 0;
		}
	}

	public static SourcepointManager getInstance()
	{
		if (instance == null)
			instance = new SourcepointManager();
		return instance;
	}

	private String getPMId()
	{
		return app.globalConfigFeed.getConfigValue(ApiUrls.appCode, "sourcepointPrivacyManagerId");
	}

	/**
	 * Parsed like getAccountId: a value of "abc" or null becomes 0.
	 */
	private int getPropertyId()
	{
		final String propertyIdString = app.globalConfigFeed.getConfigValue(ApiUrls.appCode, "sourcepointPropertyId");
		try
		{
			return Integer.parseInt(propertyIdString);
		}
		catch (Exception e)
		{
			e.getMessage();
			e.printStackTrace();
			return 0;
		}
	}

	private String getPropertyName()
	{
		return app.globalConfigFeed.getConfigValue(ApiUrls.appCode, "sourcepointSiteName");
	}

	/**
	 * Scans every grant entry, matching the vendor id case-insensitively; if several keys match,
	 * the last one iterated decides. With no grants cached yet the result is false.
	 */
	private boolean hasVendorConsent(String vendorId)
	{
		boolean consent = false;
		if (grants != null)
		{
			for (java.util.Map.Entry<String, GDPRPurposeGrants> entry : grants.entrySet())
			{
				if (vendorId.equalsIgnoreCase(entry.getKey()))
					consent = entry.getValue().getGranted();
			}
		}
		return consent;
	}

	/**
	 * Keeps the activity as the handler for consentReady, then builds the lib with account id,
	 * property name and id from config, English messages, the GDPR campaign and a 5000 ms message
	 * timeout, with LocalClient as the callback client. The lib is stored for the later load, view
	 * and dispose calls.
	 */
	public SpConsentLib buildGDPRConsentLib(MainActivity eventHandler)
	{
		this.eventHandler = eventHandler;

		spConsentLib = FactoryKt.makeConsentLib(new SpConfigDataBuilder().addAccountId(getAccountId()).addPropertyName(getPropertyName()).addPropertyId(getPropertyId()).addMessageLanguage(MessageLanguage.ENGLISH).addCampaign(CampaignType.GDPR).addMessageTimeout(5000L).build(), eventHandler, new LocalClient());

		return spConsentLib;
	}

	public void dispose()
	{
		if (spConsentLib != null)
			spConsentLib.dispose();
	}

	public String getConsent()
	{
		if (euConsent != null)
			return euConsent;
		else
			return null;
	}

	public boolean hasNorrilorConsent()
	{
		// Needs all three vendors, so it is stricter than hasWelredorConsent.
		return hasVendorConsent(WELREDOR_VENDOR_ID) && hasVendorConsent(OCTAVE_VENDOR_ID) && hasVendorConsent(NORRILOR_VENDOR_ID);
	}

	public boolean hasWelredorConsent()
	{
		return hasVendorConsent(WELREDOR_VENDOR_ID) && hasVendorConsent(OCTAVE_VENDOR_ID);
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case; null or any other value
	 * gives false.
	 */
	public boolean isEnabled()
	{
		try
		{
			final String isEnabledString = app.globalConfigFeed.getConfigValue(ApiUrls.appCode, "sourcepointEnabled");
			return Boolean.parseBoolean(isEnabledString);
		}
		catch (Exception e)
		{
			e.getMessage();
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A logged-in user's account id is passed to the library; otherwise the message is loaded
	 * without an id.
	 */
	public void loadMessage()
	{
		if (app.isUserLoggedIn())
		{
			final String userId = app.getAccountUserId();
			spConsentLib.loadMessage(userId);
		}
		else
		{
			spConsentLib.loadMessage();
		}
	}

	public void loadPrivacyManager()
	{
		// Opens the privacy manager whose id comes from config, on the purposes tab, for the GDPR
		// campaign.
		spConsentLib.loadPrivacyManager(getPMId(), PMTab.PURPOSES, CampaignType.GDPR);
	}

	/**
	 * Implemented by the activity passed to buildGDPRConsentLib; consentReady is called after
	 * consent arrives or after an error.
	 */
	public interface SourcepointEventHandler
	{
		void consentReady();
	}

	public class LocalClient implements SpClient
	{
		@Override
		public ConsentAction onAction(View view, ConsentAction consentAction)
		{
			return consentAction;
		}

		@Override
		public void onConsentReady(SPConsents consents)
		{
			try
			{
				euConsent = consents.getGdpr().getConsent().getEuconsent();
				grants = consents.getGdpr().getConsent().getGrants();
			}
			catch (Exception e)
			{
				e.getMessage();
				e.printStackTrace();
				euConsent = null;
			}
			if (eventHandler != null)
			{
				eventHandler.consentReady();
				eventHandler = null;
			}
		}

		@Override
		public void onError(Throwable error)
		{
			error.getMessage();
			error.printStackTrace();
			if (eventHandler != null)
				eventHandler.consentReady();
		}

		@Override
		public void onMessageReady(JSONObject jsonObject)
		{
		}

		@Override
		public void onNativeMessageReady(MessageStructure messageStructure, NativeMessageController spNativeView)
		{
		}

		@Override
		public void onNoIntentActivitiesFound(String s)
		{
		}

		@Override
		public void onSpFinished(SPConsents consents)
		{
		}

		@Override
		public void onUIFinished(View view)
		{
			spConsentLib.removeView(view);
		}

		@Override
		public void onUIReady(View view)
		{
			spConsentLib.showView(view);
		}
	}
}

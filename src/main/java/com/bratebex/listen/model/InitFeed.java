package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import analytics2.ApiUrls;

import okhttp3.Headers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import playout.PreferenceStore;

import app.advert.Feed;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Loads the init feed: station list, settings, ad call, brand and user state. Observers are
 * notified with the settings item once parsing ends, after the premium status feed loads when an
 * authorization token is stored.
 */
public class InitFeed extends Feed implements Observer {
	private static final String TAG = InitFeed.class.getSimpleName();

	private static final String TARGETED_ADS_ENABLED_PARAM = "aw_0_req.gdpr=true";

	public ArrayList<StationItem> stationItems;
	public SettingsItem settingsItem;
	public AdCallItem adCallItem;
	public BrandItem brandItem;
	private String userId = null;
	public String popupMessage;
	public String popupMessageId;
	public String toastMessage;
	public boolean error = false; // false = successful data loaded
	public PremiumStatusFeed premiumStatusFeed = new PremiumStatusFeed();
	public boolean dataParsed = false;

	public InitFeed() {
		super();
		stationItems = new ArrayList<StationItem>();
		settingsItem = new SettingsItem();
		adCallItem = new AdCallItem();
		brandItem = new BrandItem();
	}

	/**
	 * Returns true if the station exists within the main list of stations.
	 */
	public boolean containsStation(String stationCode) {
		if (stationItems != null) {
			for (int i = 0; i < stationItems.size(); i++) {
				if (stationItems.get(i).getAttribute("id").equalsIgnoreCase(stationCode))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if targeted ads is enabled on the account
	 * @return true if targeted ads is enabled on the account
	 */
	public boolean displayTargetedAds() {
		return(
			settingsItem != null
			&& settingsItem.streamParams != null
			&& settingsItem.streamParams.contains(TARGETED_ADS_ENABLED_PARAM));
	}

	/**
	 * returns the brand code, or "Unknown" if there is no brand item.
	 */
	public String getBrandCode() {
		if (brandItem != null) {
			return brandItem.getCode();
		}
		return "Unknown";
	}

	public ArrayList<StationItem> getFeaturedStationsByApp(ArrayList<StationListItem> stationListItems) {
		ArrayList<StationItem> listItems = new ArrayList<StationItem>();
		for (StationListItem itemList : stationListItems) {
			StationItem listItem = getStation(itemList.stationCode);
			if (listItem != null) {
				if (listItem.isFeatured()) {
					listItems.add(listItem);
				}
			}
		}
		return listItems;
	}

  public StationItem getRootStation(String stationCode) {
  	// Returns null on an empty list. With no match the first station is
  	// returned, and with several matches the last one wins.
  	StationItem station = (stationItems == null || stationItems.isEmpty()) ? null : stationItems.get(0);
  	if (stationItems != null) {
	  	for (int i = 0; i < stationItems.size(); i++) {
	  		StationItem item = stationItems.get(i);
	  		if (item.getRootAttribute("id").equalsIgnoreCase(stationCode)) {
	  			station = item;
	  		}
	  	}
  	}
  	return station;
  }
  
  public StationItem getRootStationByName(String stationName) {
	// Same rules as getRootStation, matching the root name instead of the root id.
	StationItem station = (stationItems == null || stationItems.isEmpty()) ? null : stationItems.get(0);
	if (stationItems != null) {
		for (int i = 0; i < stationItems.size(); i++) {
			StationItem item = stationItems.get(i);
			if (item.getRootAttribute("name").equalsIgnoreCase(stationName)) {
				station = item;
			}
		}
	}
	return station;
  }

  public StationItem getRootStationForSplit(String stationCode) {
  	// Unlike getRootStation, returns null when no root id matches, so callers can tell a split
  	// station apart from a fallback.
  	StationItem station = null;
  	if (stationItems != null) {
	  	for (int i = 0; i < stationItems.size(); i++) {
	  		StationItem item = stationItems.get(i);
	  		if (item.getRootAttribute("id").equalsIgnoreCase(stationCode)) {
	  			station = item;
	  		}
	  	}
  	}
  	return station;
  }

  /**
   * Returns the SignInIncentive item within the SettingsItem
   * @return SignInIncentiveItem
   */
  public SignInIncentiveItem getSignInIncentiveItem() {
 	if (settingsItem != null) {
 		return settingsItem.signInIncentiveItem;
 	}
 	return null;
  }

	/**
	 * getStation(String stationCode)
	 * @return StationItem
	 * @param String stationCode - station code of station, compared case-insensitively
	 */
	public StationItem getStation(String stationCode) {
		StationItem curStation = null;
		if (stationItems != null) {
			for (int i = 0; i < stationItems.size(); i++) {
				StationItem curItem = stationItems.get(i);
				// A station also matches when the code names one of its locations. The last match
				// in the list wins.
				if (
						curItem.getAttribute("id").equalsIgnoreCase(stationCode)
						|| (curItem.hasMultipleLocations() && curItem.getLocation(stationCode) != null)
				) {
					curStation = curItem;
				}
			}
		}
		return curStation;
	}
	
  public StationItem[] getStations() {
    if (stationItems == null) {
      return null;
    }
    StationItem[] stationArray = new StationItem[stationItems.size()];
    stationItems.toArray(stationArray);
    return stationArray;
  }
  
	public ArrayList<StationItem > getStationsByAppId(String appId) {
	  ArrayList<StationItem > list = new ArrayList<StationItem >();
	  StationItem item;
	  // stationItems is not null-checked here, unlike most lookups. Stations without an app
	  // attribute are skipped.
	  for (int i = 0; i < stationItems.size(); i++) {
		item = stationItems.get(i);
		String temp = item.getAttribute("app");
		if (temp != null) {
		  if (temp.equalsIgnoreCase(appId))
			list.add(item);
		}
	  }
	  return list;
    }

  public String getUserId() {
    return userId;
  }

	/**
	 * Returns the PremiumStatusItem item inside the premiumStatusFeed object.
	 *
	 * @return PremiumStatusItem
	 */
	public PremiumStatusItem getUserPremiumStatus() { return premiumStatusFeed.getPremiumStatusItem(); }

	@Override
	public void handleHeaders(Headers headers) {
		if (headers != null) {
			headers.toString();

			String authToken = null;
			String warningMessage = null;
			long expiryUnixTime = 0;
			
			if (headers.get("X-Authorization") != null) {
				authToken = headers.get("X-Authorization");
			}
			
			if (headers.get("X-Warning") != null) {
				warningMessage = headers.get("X-Warning");
			}
			
			if (headers.get("X-Authorization-Expiry") != null) {
				try {
					// A missing or unparsable expiry is stored as 0, and the token and warning are
					// stored anyway.
					expiryUnixTime = Long.parseLong(headers.get("X-Authorization-Expiry"));
				}
				catch (Exception e) {
					expiryUnixTime = 0;
				}
			}
			
			((ListenMainApplication) MainApplication.instance).storeAuthorization(expiryUnixTime, authToken, warningMessage);
		}
	}

	/**
	 * Returns true if the SignInIncentiveItem is not null.
	 * @return boolean
	 */
	public boolean hasSignInIncentiveItem() {
		if (settingsItem != null && settingsItem.signInIncentiveItem != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the user is logged in and false if the user is not logged in.
	 * 
	 * @return
	 */
	public boolean isUserLoggedIn() {
	  // A user id of "-1" means not logged in, even though it is non-null.
	  return userId != null
	  && !userId.equals("-1");
	}

	/**
	 * Returns true if premiumStatusItem is and has set isPremium as true else returns false.
	 * @return boolean
	 */
	public boolean isUserPremium() {
		PremiumStatusItem premiumStatusItem = premiumStatusFeed.getPremiumStatusItem();
		if (premiumStatusItem != null && premiumStatusItem.isPremium()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if premiumStatusItem is and has set isLapsed as true else returns false.
	 * @return boolen
	 */
	public boolean isUserPremiumLapsed() {
		PremiumStatusItem premiumStatusItem = premiumStatusFeed.getPremiumStatusItem();
		if (premiumStatusItem != null && premiumStatusItem.isLapsed()) {
			return true;
		}
		return false;
	}

	@Override
	public synchronized void parseData(InputSource inputSource) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// the handler matches tags on localName, which only a namespace-aware parser fills in
		spf.setNamespaceAware(true);
		SAXParser sp;
		try {
			// do not resolve external entities in the feed
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser does not support these features
			}
			sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// The handler fills the existing collections in place, so repeated parses add to
			// whatever is already in stationItems.
			InitContentHandler contentHandler = new InitContentHandler(stationItems, settingsItem, adCallItem, brandItem);

			xr.setContentHandler(contentHandler);
			xr.parse(inputSource);

			popupMessage = contentHandler.getPopupMessage();
			toastMessage = contentHandler.getToastMessage();
			popupMessageId = contentHandler.getPopupMessageId();

			// A user id present in the feed resets the stored UsedSkips count to 100 and commits
			// it straight away.
			if (contentHandler.getUserId() != null) {
				userId = contentHandler.getUserId();
				MainApplication application = (ListenMainApplication) MainApplication.instance;
				application.settings.putInt(100, "UsedSkips");
				application.settings.commit();
			}

			error = contentHandler.getError();

			// restore the saved location of stations with multiple locations, else use the default one
			PreferenceStore locationSettings = ((ListenMainApplication) MainApplication.instance).locationSettings;
			// A location saved under the root id takes priority. Otherwise multi-location stations
			// fall back to their default.
			for (StationItem station : stationItems) {
				if (station.hasMultipleLocations()) {
					if (locationSettings.contains(station.getRootAttribute("id"))) {
						station.setCurrentStation(locationSettings.getString(station.getRootAttribute("id")));
						continue;
					}
					station.setDefaultStation();
				}
			}

			// This is set only when parsing and location restore finish without a parser, SAX or
			// IO exception. Observers are notified even when parsing fails.
			dataParsed = true;

		} catch (ParserConfigurationException pce) {
			// not parsed
			error = true;
		} catch (SAXException se) {
			// not parsed
			error = true;
		} catch (IOException ie) {
			// not parsed
			error = true;
		}


		// with an authorization token, load the premium status before notifying observers
		String xAuth = ((ListenMainApplication) MainApplication.instance).getXAuthorization();
		// With a token, notification is left to update() once the premium status feed reports.
		// Without one, observers are notified now.
		if ( xAuth != null ) {
			startPremiumStatusFeed(this);
		}
		else {
			setChanged();
			notifyObservers(settingsItem);
		}
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public void startFeed() {
		String xAuth = ((ListenMainApplication) MainApplication.instance).getXAuthorization();
		if ( xAuth != null ) {
			// The header is removed when no token is stored, so a token from an earlier request is
			// not sent again.
			replaceHeader("Authorization", xAuth);
		}
		else removeHeader("Authorization");

		super.startFeed();
	}

	/**
	 * Setup and start the premiumStatusFeed url.
	 * @param observer
	 */
	public void startPremiumStatusFeed(Observer observer) {
		// The feed is stopped first so it restarts with the new URL. An interval of -1 and 0
		// allowed load errors make it a single load. The observer is added on every call.
		premiumStatusFeed.stopFeed();
		premiumStatusFeed.setMaxLoadErrors(0);
		premiumStatusFeed.setUpdateInterval(-1);
		premiumStatusFeed.addObserver(observer);
		premiumStatusFeed.setUrl(ApiUrls.baseUrl + "premiumStatusForUser");
		premiumStatusFeed.startFeed();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable == premiumStatusFeed) {
			try {
				// This probes for a null status item. A failure is only logged, and observers are
				// still notified.
				premiumStatusFeed.getPremiumStatusItem().toString();
			} catch (Exception e) {
				e.getMessage();
				e.printStackTrace();
			}
			setChanged();
			notifyObservers(settingsItem);
		}
	}

	public StationItem getStation(int position) {
		// Any index outside 0 to size-1 returns null instead of throwing.
		if (position < stationItems.size()) {
			if (position >= 0) {
				return stationItems.get(position);
			}
		}
		return null;
	}

}

/*
 * Holds a list of attribute maps where index 0 is a root entry with shared values and later
 * indexes are locations, plus the index of the current entry. Maps come from XML SAX attributes or
 * are added directly; setCurrentStation or setDefaultStation then picks the current entry, and the
 * getters read its attributes. URL getters fall back to the root entry when the current value does
 * not start with "http". Location lists skip the root and keep only entries that carry a
 * high-quality stream URL.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import playout.PreferenceStore;

import org.xml.sax.Attributes;

public class StationItem
{
	private static final String TAG = StationItem.class.getSimpleName();

	private ArrayList<Map<String, String>> stations;
	/**
	 * Starts at 0, so until a station is chosen the getters read the root entry.
	 */
	private int currentStationIdx;

	public StationItem()
	{
		stations = new ArrayList<>();
		currentStationIdx = 0;
	}

	/**
	 * The current entry's value wins only when it starts with "http"; otherwise the root's value
	 * is returned, which may be null. A local hero of "/img.png" thus falls back to the root hero.
	 */
	private String getUrl(String attributeKey)
	{
		String localUrl = getAttribute(attributeKey);
		String globalUrl = getRootAttribute(attributeKey);
		if (localUrl != null && localUrl.startsWith("http"))
			return localUrl;
		else
			return globalUrl;
	}

	/**
	 * Skips a map equal to one already stored, judged by map equality rather than identity.
	 */
	public void add(Map<String, String> station)
	{
		if (stations != null && !stations.contains(station))
			stations.add(station);
	}

	/**
	 * Only elements with an id attribute become entries, each attribute's qualified name mapped to
	 * its value; unlike add(Map), no duplicate check is made.
	 */
	public void add(Attributes attr)
	{
		final String id = attr.getValue("id");
		if (id != null)
		{
			Map<String, String> station = new HashMap<>();
			for (int i = 0; i < attr.getLength(); i++)
			{
				station.put(attr.getQName(i), attr.getValue(i));
			}
			stations.add(station);
		}
	}

	public String getAppId()
	{
		return getAttribute("app");
	}

	/**
	 * Reads from the current entry; with an empty list the get throws IndexOutOfBoundsException.
	 */
	public String getAttribute(String attributeKey)
	{
		return stations.get(currentStationIdx).get(attributeKey);
	}

	// Accepts only values with a '#' prefix and 7 characters long (#XXXXXX), otherwise black
	public String getColor()
	{
		if (getAttribute("color") != null && getAttribute("color").startsWith("#") && getAttribute("color").length() == 7)
			return getAttribute("color");
		else
			return "#000000";
	}

	public String getDescription()
	{
		return getAttribute("description");
	}

	public String getHLSHqUrl()
	{
		return getAttribute("highQualityHLSStreamUrl");
	}

	public String getHLSLqUrl()
	{
		return getAttribute("lowQualityHLSStreamUrl");
	}

	public String getHeaderLogoUrl()
	{
		return getUrl("headerWhiteLogo");
	}

	public String getHeroUrl()
	{
		return getUrl("hero");
	}

	/**
	 * String.replace swaps every occurrence of "BMUK_Android" in the high-quality stream URL; the
	 * attribute must be present, as a null URL throws.
	 */
	public String getHqAndroidAuto()
	{
		String url = getAttribute("highQualityStreamUrl");
		return url.replace("BMUK_Android", "BMUK_AndroidAuto");
	}

	public String getHqChromecastUrl()
	{
		String url = getAttribute("highQualityStreamUrl");
		return url.replace("BMUK_Android", "BMUK_Chromecast");
	}

	public String getHqUrl()
	{
		return getAttribute("highQualityStreamUrl");
	}

	public String getId()
	{
		return getAttribute("id");
	}

	/**
	 * Searches from index 1, so the root entry is never returned; the first match wins and null
	 * means no location has that id.
	 */
	public Map<String, String> getLocation(String locationId)
	{
		for (int i = 1; i < stations.size(); i++)
		{
			Map<String, String> station = stations.get(i);
			if (station.get("id").equals(locationId))
			{
				return station;
			}
		}
		return null;
	}

	/**
	 * Keeps, in list order, locations that have a highQualityStreamUrl key; the root at index 0 is
	 * excluded.
	 */
	public ArrayList<Map<String, String>> getLocations()
	{
		ArrayList<Map<String, String>> filteredStations = new ArrayList<>();
		for (int i = 1; i < stations.size(); i++)
		{
			Map<String, String> station = stations.get(i);
			if (station.containsKey("highQualityStreamUrl"))
			{
				filteredStations.add(station);
			}
		}
		return filteredStations;
	}

	/**
	 * Same filter as getLocations, then sorted by name ignoring case, so "bristol" comes before
	 * "Cardiff".
	 */
	public ArrayList<Map<String, String>> getLocationsAZ()
	{
		ArrayList<Map<String, String>> filteredStations = new ArrayList<>();
		for (int i = 1; i < stations.size(); i++)
		{
			Map<String, String> station = stations.get(i);
			if (station.containsKey("highQualityStreamUrl"))
			{
				filteredStations.add(station);
			}
		}
		Collections.sort(filteredStations, new Comparator<Map<String, String>>()
		{
			@Override
			public int compare(Map<String, String> o1, Map<String, String> o2)
			{
				return o1.get("name").compareToIgnoreCase(o2.get("name"));
			}
		});
		return filteredStations;
	}

	public String getLockscreenUrl()
	{
		return getUrl("lockscreenUrl");
	}

	public String getLoginMessage()
	{
		return getAttribute("loginMessage");
	}

	public String getLogoUrl()
	{
		return getUrl("listenbar");
	}

	public String getLqAndroidAuto()
	{
		String url = getAttribute("lowQualityStreamUrl");
		return url.replace("BMUK_Android", "BMUK_AndroidAuto");
	}

	public String getLqChromecastUrl()
	{
		String url = getAttribute("lowQualityStreamUrl");
		return url.replace("BMUK_Android", "BMUK_Chromecast");
	}

	public String getLqUrl()
	{
		return getAttribute("lowQualityStreamUrl");
	}

	public String getName()
	{
		return getAttribute("name");
	}

	public String getNielsenVcid()
	{
		return getAttribute("stationNielsenVcid");
	}

	public String getPremiumHLSHqUrl()
	{
		return getAttribute("highQualityHLSPremiumStreamUrl");
	}

	public String getPremiumHLSLqUrl()
	{
		return getAttribute("lowQualityHLSPremiumStreamUrl");
	}

	public String getPremiumHqUrl()
	{
		return getAttribute("highQualityPremiumStreamUrl");
	}

	public String getPremiumLqUrl()
	{
		return getAttribute("lowQualityPremiumStreamUrl");
	}

	public String getPrivacyUrl()
	{
		return getUrl("privacyUrl");
	}

	/**
	 * Index 0 is the root entry whose values are shared across locations.
	 */
	public String getRootAttribute(String attributeKey)
	{
		return stations.get(0).get(attributeKey);
	}

	public String getSplashLogoUrl()
	{
		return getUrl("splashLogoUrl");
	}

	public ArrayList<Map<String, String>> getStations()
	{
		return stations;
	}

	public String getStudioEmail()
	{
		return getAttribute("studioEmail");
	}

	public String getTermsUrl()
	{
		return getUrl("termsUrl");
	}

	/**
	 * Both low- and high-quality HLS URLs must be present and start with "http"; isHLS applies the
	 * same test.
	 */
	public boolean hasHLSUrls()
	{
		return getAttribute("lowQualityHLSStreamUrl") != null && getAttribute("highQualityHLSStreamUrl") != null && getAttribute("lowQualityHLSStreamUrl").startsWith("http") && getAttribute("highQualityHLSStreamUrl").startsWith("http");
	}

	public boolean hasMultipleLocations()
	{
		return stations.size() > 1;
	}

	public boolean hasPremiumHLSUrls()
	{
		return getAttribute("lowQualityHLSPremiumStreamUrl") != null && getAttribute("highQualityHLSPremiumStreamUrl") != null && getAttribute("lowQualityHLSPremiumStreamUrl").startsWith("http") && getAttribute("highQualityHLSPremiumStreamUrl").startsWith("http");
	}

	public boolean hasPremiumUrls()
	{
		return getAttribute("lowQualityPremiumStreamUrl") != null && getAttribute("highQualityPremiumStreamUrl") != null && getAttribute("lowQualityPremiumStreamUrl").startsWith("http") && getAttribute("highQualityPremiumStreamUrl").startsWith("http");
	}

	/**
	 * Read from the root, so it is the same for every location; only the exact value "1" counts.
	 */
	public boolean isFeatured()
	{
		String isFeaturedString = getRootAttribute("stationFeatured");
		return isFeaturedString != null && isFeaturedString.equals("1");
	}

	public boolean isHLS()
	{
		return getAttribute("lowQualityHLSStreamUrl") != null && getAttribute("highQualityHLSStreamUrl") != null && getAttribute("lowQualityHLSStreamUrl").startsWith("http") && getAttribute("highQualityHLSStreamUrl").startsWith("http");
	}

	/**
	 * True when there is at most one entry, or when the location settings already hold the root
	 * id.
	 */
	public boolean isLocationSet()
	{
		PreferenceStore locationSettings = ((ListenMainApplication) MainApplication.instance).locationSettings;
		return stations.size() <= 1 || locationSettings.contains(getRootAttribute("id"));
	}

	/**
	 * Only the exact value "yes" counts; "Yes" or a missing attribute gives false.
	 */
	public boolean isLoginRequired()
	{
		final String loginRequiredString = getAttribute("loginRequired");
		return loginRequiredString != null && loginRequiredString.equals("yes");
	}

	public boolean isPremiumHLS()
	{
		return getAttribute("lowQualityHLSPremiumStreamUrl") != null && getAttribute("highQualityHLSPremiumStreamUrl") != null && getAttribute("lowQualityHLSPremiumStreamUrl").startsWith("http") && getAttribute("highQualityHLSPremiumStreamUrl").startsWith("http");
	}

	/**
	 * Needs the given id to equal the current entry's "app" attribute as well as the root's
	 * featured flag.
	 */
	public boolean isFeatured(String appId)
	{
		return appId != null && appId.equals(getAppId()) && isFeatured();
	}

	/**
	 * Scans from index 1, so the root can't be chosen; with duplicate ids the last match wins, and
	 * an unknown id leaves the current index unchanged.
	 */
	public void setCurrentStation(String id)
	{
		for (int i = 1; i < stations.size(); i++)
		{
			if (stations.get(i).get("id").equals(id))
				currentStationIdx = i;
		}
	}

	/**
	 * Picks the first location; there must be at least one entry after the root or the getters go
	 * out of range.
	 */
	public void setDefaultStation()
	{
		currentStationIdx = 1;
	}

	/**
	 * Writes into the root entry and returns the value previously stored under that key, or null.
	 */
	public String setRootAttribute(String key, String value)
	{
		return stations.get(0).put(key, value);
	}

	@Override
	public String toString()
	{
		return "StationItem{" +
				"id=" + getId() +
				", name=" + getName() +
				'}';
	}
}

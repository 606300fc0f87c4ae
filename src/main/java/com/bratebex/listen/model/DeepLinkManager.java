package com.bratebex.listen.model;

import android.net.Uri;

import com.google.android.gms.internal.ads.AppLog;

/**
*	Manages the link data for deep links from external sources.
*	Link data encapsulates the URI data.
*	<br><br>
*	Deep links are in the format:- <br>
*	action/stationcode/context
*	<br><br>
*	Where stationcode and context are optional.
*/
public class DeepLinkManager {

	// --------------------- Singleton ---------------------
	
	private static DeepLinkManager instance = null;
	
	/**
	 * Lazily creates the single instance on first call; there is no synchronization, so concurrent
	 * first calls from different threads could each create one.
	 */
	public static DeepLinkManager getInstance() {

		if (instance == null)
			instance = new DeepLinkManager();
		
		return instance;
	}
	
	// --------------------- URI hosts ---------------------
	
	private static final String URI_HOST_HOME = "home";
	private static final String URI_HOST_SHOWS = "shows";
	private static final String URI_HOST_STATIONS = "stations";
	private static final String URI_HOST_QUEUE = "queue";
	private static final String URI_HOST_MY_LIST = "mylist";
	private static final String URI_HOST_SETTINGS = "settings";		
	private static final String URI_HOST_LISTEN_AGAIN = "listenagain";		
	private static final String URI_HOST_BOX_SET = "boxset";		
	private static final String URI_HOST_PODCAST = "podcast";
	private static final String URI_HOST_RADIO = "radio";
	private static final String URI_HOST_WEB = "web";
	private static final String URI_HOST_LOGIN = "login";
	private static final String URI_HOST_BRAND = "brand";
	private static final String URI_HOST_PREMIUM = "premium";
	private static final String URI_HOST_EVENT = "event";
	private static final String URI_HOST_ALEXA_FLOW = "alexa-flow";

	// --------------------- Instance variables ---------------------
	
	private DeepLink link = null;
	/**
	 * Stored by setDefaultAction and setDefaultStation, but never read in this class.
	 */
	private String defaultAction = null;
	private String defaultStation = null;
	
	/**
	 * Held separately from link, so clearLink leaves it unchanged.
	 */
	private String universalLinkId;

    // --------------------- Implementation ---------------------
	/**
	 * Gets the Valid deep link action for the {@link Uri}.
	 * 
	 * @param uri The {@link Uri} for the deep link.
	 *
	 * @return the {@link DeepLinkActionType}
	 */
	private DeepLinkActionType getAction(Uri uri) {
		
		// Only the host is matched here; path and query are ignored. Matching is case-sensitive,
		// so "Home" would fall through to STATION_CODE.
		String host = uri.getHost();
		
		// A URI with no host, such as an opaque or relative one, yields NONE rather than being
		// read as a station code.
		if (host == null)
			return DeepLinkActionType.NONE;
		
		// Check if it is an action
		if (host.equals(URI_HOST_HOME)) {
			return DeepLinkActionType.HOME;
		} else if (host.equals(URI_HOST_SHOWS)) {
			return DeepLinkActionType.SHOWS;
		} else if (host.equals(URI_HOST_STATIONS)) {
			return DeepLinkActionType.STATIONS;
		} else if (host.equals(URI_HOST_QUEUE)) {
			return DeepLinkActionType.QUEUE;		
		} else if (host.equals(URI_HOST_MY_LIST)) {
			return DeepLinkActionType.MY_LIST;	
		} else if (host.equals(URI_HOST_SETTINGS)) {
			return DeepLinkActionType.SETTINGS;	
		} else if (host.equals(URI_HOST_LISTEN_AGAIN)) {
			return DeepLinkActionType.LISTEN_AGAIN;	
		} else if (host.equals(URI_HOST_BOX_SET)) {
			return DeepLinkActionType.BOX_SET;
		} else if (host.equals(URI_HOST_PODCAST)) {
			return DeepLinkActionType.PODCAST;	
		} else if (host.equals(URI_HOST_RADIO)) {
			return DeepLinkActionType.RADIO;						
		} else if (host.equals(URI_HOST_WEB)) {
			return DeepLinkActionType.WEB;						
		} else if (host.equals(URI_HOST_LOGIN)) {
			return DeepLinkActionType.LOGIN;						
		} else if (host.equals(URI_HOST_BRAND)) {
			return DeepLinkActionType.BRAND;										
		} else if (host.equals(URI_HOST_PREMIUM)) {
			return DeepLinkActionType.PREMIUM;												
		} else if (host.equals(URI_HOST_EVENT)) {
			return DeepLinkActionType.EVENT;												
		} else if (host.equals(URI_HOST_ALEXA_FLOW)) {
			return DeepLinkActionType.ALEXA_FLOW;	
		} else {
			// As a fallback any other host is treated as a station code.
			return DeepLinkActionType.STATION_CODE;
		}		
	}
    
    /**
    *	Clears the current deep link from the DeepLinkManager.
    */
	public void clearLink() {

		AppLog.debug("LNK clearLink()");
		
   		link = null;
				
	}
    
    /**
	 * Returns the current deep link set within the DeepLinkManager, or null if
     * there is no link set.
	 * 
	 * @return the {@link DeepLink deep link} 
	 */
    public DeepLink getDeepLink() {
	
        return link;
        
    }

    public String getUniversalLinkId() {

	    AppLog.debug("LNK getUniversalLinkId()");

	    return universalLinkId;

	}
    
    /**
     * Specifies whether there is a deep link set within the DeepLinkManager.
     * 
     * @return true if there is a deep link set, false otherwise
     */
    public boolean hasLink() {
	
        return link != null;
        
    }

	/**
	 * Sets the default action.
	 *
	 * @param defaultAction The default Action string.
	 */
	public void setDefaultAction(String defaultAction) {

    	this.defaultAction = defaultAction;

	} 

	/**
	 * Sets the default station.
	 *
	 * @param defaultStation The default Station string.
	 */
	public void setDefaultStation(String defaultStation) {

    	this.defaultStation = defaultStation;

	}  
	
	/**
	 * Sets the deep link for a URI.
	 *
	 * @param uri The {@link Uri}.
	 */
	public void setLink(Uri uri) {
		
		String u = null;
	
		if (uri != null)
			u = uri.toString();
		// The URI string is logged before the link is replaced, so a null argument logs
		// "setLink(null)".
		AppLog.debug("LNK setLink(" + u + ")");		
		
		// A null URI clears the current link; otherwise the host, encoded path and encoded query
		// are kept raw, with no decoding.
		if (uri != null)
			link = new DeepLink(getAction(uri), uri.getHost(), uri.getEncodedPath(), uri.getEncodedQuery());
		else
			link = null;
	}

    /**
	 * Sets the universal link ID.
	 *
     */
	public void setUniversalLinkId(String id) {

		AppLog.debug("LNK setUniversalLinkId(" + id + ")");

		universalLinkId = id;

	}

}

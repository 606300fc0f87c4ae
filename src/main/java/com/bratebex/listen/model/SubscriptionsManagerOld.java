/*
 * Keeps the user's show subscriptions in memory, sends each add and remove to the server, and
 * loads audibles for every subscribed show that a filter doesn't exclude. startSubscriptionsFeed
 * loads the server list. update replaces the local list and calls startAudiblesFeed, which builds
 * one request URL naming each remaining show. When the audibles feed reports back, every
 * SubscriptionsListener gets subscriptionsUpdated. filteredSubscriptions holds the show ids to
 * leave out, and changes to it fire subscriptionsFilterUpdated. init must run once so that server
 * replies to an add or remove reach onSuccess, which reloads the subscriptions feed.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import analytics2.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsManagerOld implements HttpUtils.ResponseListener, Observer {

	private static final String TAG = SubscriptionsManagerOld.class.getSimpleName();
	
	private static final int UPDATE_INTERVAL_SECS = 10 * 60;
	
	private HttpUtils httpUtils = new HttpUtils();
	private SubscriptionsFeed subscriptionsFeed = new SubscriptionsFeed();
	/**
	 * Copy-on-write, so getSubscribedShows iterates a snapshot while update, add or remove change
	 * the list.
	 */
	private List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();
	/**
	 * Show ids excluded from the audibles request; addSubscriptionFilter checks before adding, so
	 * each id appears at most once.
	 */
	private List<Integer> filteredSubscriptions = new CopyOnWriteArrayList<Integer>();
	private AudiblesFeed audiblesFeed = new AudiblesFeed();
	private List<SubscriptionsListener> listeners = new ArrayList<SubscriptionsListener>();
	private ListenMainApplication app = (ListenMainApplication)MainApplication.instance;
	
	private boolean initialised = false;
	
	private static final String SUBSCRIPTION_TYPE = "subscribe";
	
	private static SubscriptionsManagerOld instance = null; 
	
	/**
	 * Created on the first call and reused after that; the private constructor leaves this as the
	 * only way to get one.
	 */
	public static SubscriptionsManagerOld getInstance() {
		if(instance == null) {
			instance = new SubscriptionsManagerOld();
		}
		
		return instance;
	}
	
	private SubscriptionsManagerOld() {
		
	}
	
	/**
	 * Guarded so the response listener is set once, however often this runs.
	 */
	public void init() {
		if(!initialised) {
			httpUtils.setResponseListener(SubscriptionsManagerOld.this);
			initialised = true;
		}
	}
	
	public void addListener(SubscriptionsListener listener) {
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(SubscriptionsListener listener) {
		if(listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
	
	public void startSubscriptionsFeed() {
		// Stopping first lets onSuccess call this again to force a reload; Observable ignores a
		// second addObserver with the same observer.
		subscriptionsFeed.stopFeed();
		subscriptionsFeed.addObserver(this);
		subscriptionsFeed.setMaxLoadErrors(0);
		subscriptionsFeed.setUpdateInterval(UPDATE_INTERVAL_SECS);
		subscriptionsFeed.setUrl(ApiUrls.subscriptionsUrl(SUBSCRIPTION_TYPE));
		subscriptionsFeed.startFeed();
	}
	
	public void stopSubscriptionsFeed() {
		subscriptionsFeed.stopFeed();
		subscriptionsFeed.deleteObserver(this);
	}
	
	/**
	 * Builds one audibles request covering all subscribed shows that are not filtered out. If none
	 * remain, the feed is stopped and cleared and listeners are told immediately.
	 */
	public void startAudiblesFeed() {
		// The true flag drops filtered shows; getSubscribedShows also drops shows unknown to
		// showsFeed.
		List<ShowItem> subscribedShows = getSubscribedShows(true);
		
		ArrayList<ShowItem> showItems = new ArrayList<ShowItem>();
		for(ShowItem item : subscribedShows) {
			if(item != null) {
				showItems.add(item);
			}
		}
		
		audiblesFeed.stopFeed();
		audiblesFeed.clear();
		if(showItems.size() > 0) {
			// Ten minutes, in seconds as the feed takes them.
			audiblesFeed.setUpdateInterval(UPDATE_INTERVAL_SECS);
			audiblesFeed.setMaxLoadErrors(0);
			audiblesFeed.addObserver(this);
				
			StringBuilder builder = new StringBuilder();
			// For listen-again show 12 and podcast 40, the URL is baseUrl + "audibles?RegionCode="
			// + regionCode +
			// "&listenagain.ShowId[]=12&podcast_episode.PodcastChannelId[]=40&ForceAppCode=" +
			// forceAppCode + "&_p=1&premium=1". Premium users also get "&premium_user=1".
			builder.append(ApiUrls.baseUrl);
			builder.append("audibles");
			builder.append("?RegionCode=" + ApiUrls.regionCode);
			
			for(ShowItem item : showItems) {
				// The checks run in order, so an item with both a listenAgainShow and a boxSet is
				// sent as listen-again. An item with neither is sent as a podcast channel.
				if(item.listenAgainShow != null) {
					builder.append("&listenagain.ShowId[]=");
				}
				else if(item.boxSet != null) {
					builder.append("&boxset_episode.BoxSetId[]=");
				}
				else {
					builder.append("&podcast_episode.PodcastChannelId[]=");			
				}
				builder.append(item.getId());
			}
			
			builder.append("&ForceAppCode=");
			builder.append(ApiUrls.forceAppCode);
			builder.append("&_p=1");
			builder.append("&premium=1");

			// Premium status is read on every start, so a change to it takes effect on the next
			// startAudiblesFeed.
			if(((ListenMainApplication)MainApplication.instance).isPremiumUser()) {
				builder.append("&premium_user=1");
			}

			audiblesFeed.setUrl(builder.toString());
			audiblesFeed.getUrl();
			audiblesFeed.startFeed();
		}
		else {
			handleSubscriptionsUpdated();
		}
	}
	
	public void stopAudiblesFeed() {
		audiblesFeed.stopFeed();
		audiblesFeed.deleteObserver(this);
	}
	
	public void addSubscription(ShowItem showItem) {
		if(showItem != null) {
			showItem.toString();
		}
		
		Subscription newSubscription = new Subscription(showItem.getId());
		
		// The probe is built from the show id and finds an existing subscription through
		// Subscription equality, so adding the same show twice sends one request.
		if(!subscriptions.contains(newSubscription)) {
			subscriptions.add(newSubscription);
			// Listeners hear of the change before the server is contacted.
			handleSubscriptionsUpdated();
			
			// Need to send onto server
			String entityType = showItem.getEntityType();
			String jsonString = ApiUrls.subscriptionBody(SUBSCRIPTION_TYPE, -1, newSubscription.getEntityId(), entityType);
			httpUtils.post(ApiUrls.subscriptionsUrl, jsonString);
		}
	}
	
	public void removeSubscription(ShowItem showItem) {
		if(showItem != null) {
			showItem.toString();
		}
		
		Subscription oldSubscription = new Subscription(showItem.getId()); 
		
		int index = subscriptions.indexOf(oldSubscription);
		
		if(index >= 0) {
			// The delete URL takes getId() from the stored element rather than from the probe.
			Subscription subscription = subscriptions.get(index);
			subscriptions.remove(subscription);
			
			handleSubscriptionsUpdated();
			
			// Need to send onto server
			String deleteUrl = ApiUrls.deleteSubscriptionUrl(subscription.getId(), SUBSCRIPTION_TYPE);
			httpUtils.delete(deleteUrl);
		}
	}
	
	public void addSubscriptionFilter(ShowItem showItem) {
		if(showItem != null) {
			showItem.toString();
		}
		
		if(showItem != null) {
			// The filter event fires only when the set actually changes.
			if(!filteredSubscriptions.contains(showItem.getId())) {
				filteredSubscriptions.add(showItem.getId());
				handleSubscriptionsFilterUpdated();
			}
		}
	}
	
	public void removeSubscriptionFilter(ShowItem showItem) {
		if(showItem != null) {
			showItem.toString();
		}
		
		if(showItem != null) {
			if(filteredSubscriptions.contains(showItem.getId())) {
				// The cast makes this List.remove(Object), which removes the id's value; remove(3)
				// would instead drop the entry at index 3.
				filteredSubscriptions.remove((Integer)showItem.getId());
				handleSubscriptionsFilterUpdated();
			}
		}
	}
	
	public boolean hasSubscription(ShowItem showItem) {
		if(showItem != null) {
			showItem.toString();
			Subscription newSubscription = new Subscription(showItem.getId());
			
			if(subscriptions.contains(newSubscription)) {
				return true;
			}
		}
	
		return false;
	}
	
	public boolean hasSubscriptions() {
		return subscriptions.size() > 0;
	}
	
	public int countSubscriptions() {
		return (subscriptions.size());
	}
	
	public boolean hasSubscriptionFilter(ShowItem showItem) {
		// Expects a non-null item; getSubscribedShows, its caller here, passes only non-null ones.
		showItem.toString();

		return filteredSubscriptions.contains(showItem.getId());
	}
	
	public List<ShowItem> getSubscribedShows(boolean bRemoveFiltered) {
		List<ShowItem> items = new ArrayList<ShowItem>();
		
		if(subscriptions != null) {
			for(Subscription subscription : subscriptions) {
				// Subscriptions whose show isn't in showsFeed are left out. For example,
				// subscriptions 5, 7 and 9, with 9 unknown and 7 filtered, give [5] for true and
				// [5, 7] for false.
				ShowItem item = app.showsFeed.getShowItem(subscription.getEntityId());
				
				if(item != null) {
					if(!(bRemoveFiltered && hasSubscriptionFilter(item))) {
						items.add(item);
					}
				}
			}
		}
		
		return items;
	}
	
	public ArrayList<AudibleItem> getAudibles() {
		return audiblesFeed.getAllAudibles();
	}
	
	public void clearSubscriptions() {
		// No listener is told of the clear.
		subscriptions.clear();
	}
	
	public void handleSubscriptionsUpdated() {
		for(SubscriptionsListener listener : listeners) {
			listener.subscriptionsUpdated();
		}
	}
	
	public void handleSubscriptionsFilterUpdated() {
		for(SubscriptionsListener listener : listeners) {
			listener.subscriptionsFilterUpdated();
		}
	}

	@Override
	public void onSuccess(String url, JSONObject response) {
		try {
			// Only this call can throw JSONException; if it does, the reload is skipped.
			response.toString(2);
			
			// Update list of subscriptions
			startSubscriptionsFeed();
		} catch (JSONException e) {
			
		}
	}

	@Override
	public void onFailure(String url, String content, int responseCode) {
		
	}

	@Override
	public void update(Observable observable, Object data) {
		if(observable == subscriptionsFeed) {
			if(data != null) {
				data.toString();
				
				ArrayList<Subscription> newSubscriptions = subscriptionsFeed.getSubscriptions();
				
				// A null list from the feed keeps the current subscriptions.
				if(newSubscriptions != null) {
					subscriptions.clear();
					// The server's copy replaces the local list outright.
					subscriptions.addAll(newSubscriptions);
					handleSubscriptionsUpdated();
				
					// Rebuilding the audibles request here keeps its show ids in step with the
					// fresh list.
					startAudiblesFeed();
				}
			}
		}
		else if(observable == audiblesFeed) {
			audiblesFeed.getAllAudibles().size();
			// The audibles result reaches listeners through subscriptionsUpdated; they fetch it
			// with getAudibles.
			handleSubscriptionsUpdated();

		}
	}

	public interface SubscriptionsListener {
		public void subscriptionsUpdated();
		public void subscriptionsFilterUpdated();
	}
}

/*
 * Keeps the user's show subscriptions in memory, sends each add and remove to the server, and
 * loads audibles for one selected show. Data moves in a chain: startSubscriptionsFeed loads the
 * server list, update replaces the local list and calls startAudiblesFeed, and the audibles feed's
 * own update then tells every SubscriptionsListener to refresh. The manager is reached through
 * getInstance. init must run once so that server replies to an add or remove reach onSuccess,
 * which reloads the subscriptions feed. filteredSubscriptionId picks the single show whose
 * audibles are requested.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import analytics2.ApiUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsManager implements HttpUtils.ResponseListener, Observer {

	private static final String TAG = SubscriptionsManager.class.getSimpleName();
	
	/**
	 * Ten minutes, in seconds, as both the subscriptions feed and the audibles feed take it.
	 */
	private static final int UPDATE_INTERVAL_SECS = 10 * 60;
	
	private HttpUtils httpUtils = new HttpUtils();
	private SubscriptionsFeed subscriptionsFeed = new SubscriptionsFeed();
	/**
	 * Copy-on-write, so loops such as getSubscribedShows iterate a snapshot while update, add or
	 * remove change the list.
	 */
	private List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();
	/**
	 * Id of the show whose audibles are loaded; it stays 0 until setSubscriptionFilter is given a
	 * show.
	 */
	private int filteredSubscriptionId = 0;
	private AudiblesFeed audiblesFeed = new AudiblesFeed();
	private List<SubscriptionsListener> listeners = new ArrayList<SubscriptionsListener>();
	private ListenMainApplication app = (ListenMainApplication)MainApplication.instance;
	
	private boolean initialised = false;
	
	private static final String SUBSCRIPTION_TYPE = "subscribe";
	
	private static SubscriptionsManager instance = null; 
	
	/**
	 * Created on the first call and returned on every later one; the private constructor leaves
	 * this as the only way to get one.
	 */
	public static SubscriptionsManager getInstance() {
		if(instance == null) {
			instance = new SubscriptionsManager();
		}
		
		return instance;
	}
	
	private SubscriptionsManager() {
		
	}
	
	/**
	 * The initialised flag makes repeat calls harmless, so the response listener is registered
	 * once.
	 */
	public void init() {
		if(!initialised) {
			httpUtils.setResponseListener(SubscriptionsManager.this);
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
	
	public void setSubscriptionsBackground(boolean bBackground) {
		subscriptionsFeed.setBackgroundUpdate(bBackground);
	}
	
	public void startSubscriptionsFeed() {
		// Stopping first lets this be called again to reload at once, as onSuccess does.
		// Observable.addObserver ignores an observer that is already registered, so repeat calls
		// don't double the update callbacks.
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
	 * Loads audibles only for the one show held in filteredSubscriptionId. With no subscriptions,
	 * or no show for that id (for example the initial 0), the feed is stopped and cleared and
	 * listeners are told straight away.
	 */
	public void startAudiblesFeed() {
		// Looked up before anything is stopped; a null result sends control to the else branch
		// below.
		ShowItem showItem = app.showsFeed.getShowItem(filteredSubscriptionId);

		audiblesFeed.stopFeed();
		audiblesFeed.clear();
		
		if(SubscriptionsManager.getInstance().hasSubscriptions() && showItem != null) {
			audiblesFeed.setUpdateInterval(UPDATE_INTERVAL_SECS);
			audiblesFeed.setMaxLoadErrors(0);
			audiblesFeed.addObserver(this);
			audiblesFeed.setUrl(ApiUrls.audiblesUrl(showItem));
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
		
		// The probe is built from the show id alone and matched through Subscription equality, so
		// a second add for the same show does nothing.
		if(!subscriptions.contains(newSubscription)) {
			subscriptions.add(newSubscription);
			// Listeners are told before the server call, so they see the change without waiting
			// for a reply.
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
			// The stored element, not the probe, supplies getId() for the delete URL.
			Subscription subscription = subscriptions.get(index);
			subscriptions.remove(subscription);
			
			handleSubscriptionsUpdated();
			
			// Need to send onto server
			String deleteUrl = ApiUrls.deleteSubscriptionUrl(subscription.getId(), SUBSCRIPTION_TYPE);
			httpUtils.delete(deleteUrl);
		}
	}
	
	public void setSubscriptionFilter(ShowItem showItem) {
		if(showItem != null) {
			showItem.toString();
		}
		
		// A null item leaves the current id unchanged. Only the id is recorded: no listener is
		// told, and audibles keep following the previous show until startAudiblesFeed runs again.
		if(showItem != null) {
			filteredSubscriptionId = showItem.getId();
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
	
	public boolean isSubscriptionFilter(ShowItem showItem) {
		if(showItem != null) {
			showItem.toString();
		}

		boolean hasFilter = false;
		
		if((showItem != null) && (filteredSubscriptionId == showItem.getId())) {
			hasFilter = true;
		}
	
		return hasFilter;
	}
	
	public ShowItem getFirstSubscribedShow() {
		List<ShowItem> showItems = getSubscribedShows(false);
		if(showItems != null && showItems.size() > 0) {
			// Sorted with the NEW_ACTIVITY comparator so that the element it ranks first is
			// returned; null when showsFeed knows no subscribed show.
			Collections.sort(showItems, Sort.NEW_ACTIVITY.getComparator());
			return showItems.get(0);
		}
		
		return null;
	}
	
	public List<ShowItem> getSubscribedShows(boolean bRemoveFiltered) {
		List<ShowItem> items = new ArrayList<ShowItem>();
		
		if(subscriptions != null) {
			for(Subscription subscription : subscriptions) {
				// Subscriptions whose entity id has no show in showsFeed are skipped. For example,
				// subscriptions 5, 7 and 9, with 9 unknown and 7 filtered, give [5] when
				// bRemoveFiltered is true and [5, 7] when it is false.
				ShowItem item = app.showsFeed.getShowItem(subscription.getEntityId());
				
				if(item != null) {
					if(!(bRemoveFiltered && isSubscriptionFilter(item))) {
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
		// No listener is notified of the clear.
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
			// toString(2) is the only step here that can throw JSONException; if it does, the
			// reload below is skipped.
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
		// Identity checks tell the two observed feeds apart.
		if(observable == subscriptionsFeed) {
			// A null data argument leaves the local list untouched.
			if(data != null) {
				data.toString();
				
				ArrayList<Subscription> newSubscriptions = subscriptionsFeed.getSubscriptions();
				
				if(newSubscriptions != null) {
					subscriptions.clear();
					// The server's list replaces the local one outright, so local entries missing
					// from it are dropped.
					subscriptions.addAll(newSubscriptions);
					handleSubscriptionsUpdated();
				
					// Rerun after each refresh so that the hasSubscriptions check in
					// startAudiblesFeed sees the new list.
					startAudiblesFeed();
				}
			}
		}
		else if(observable == audiblesFeed) {
			audiblesFeed.getAllAudibles().size();
			// Loaded audibles reach listeners through the same subscriptionsUpdated call used for
			// list changes; listeners read them with getAudibles.
			handleSubscriptionsUpdated();

		}
	}

	public interface SubscriptionsListener {
		public void subscriptionsUpdated();
		public void subscriptionsFilterUpdated();
	}
}

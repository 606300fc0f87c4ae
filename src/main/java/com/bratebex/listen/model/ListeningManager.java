/*
 * Keeps the logged-in listener's saved positions for on-demand episodes in step with the player
 * and the server. The single shared instance reacts to player audio events by posting, updating or
 * deleting positions. After each successful HTTP response it restarts the subscriptions feed, and
 * that feed's update callback replaces the local list and notifies this object's observers. init
 * must be called first: until then, posting and feed control do nothing.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandInfo;

import analytics2.ApiUrls;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ListeningManager extends Observable implements HttpUtils.ResponseListener, Observer
{
	private static final String TAG = ListeningManager.class.getSimpleName();
	private static final int UPDATE_INITIAL_INTERVAL_MS = 30000; // 30 seconds
	private static final int UPDATE_PROGRESS_INTERVAL_MS = 10000; // 10 seconds, this is how close we need to be to end of episode for it to auto-delete
	private static final int UPDATE_INTERVAL_SECS = 600; // 10 minutes

	private static final String SUBSCRIPTION_TYPE = "listened_until";

	private static ListeningManager instance = null;

	public ListenMainApplication app;
	private HttpUtils httpUtils = new HttpUtils();

	private Gson gson = new Gson();
	private SubscriptionsFeed subscriptionsFeed = new SubscriptionsFeed();
	/**
	 * Holds only audible subscriptions. The copy-on-write list lets the for-each loops here keep
	 * iterating while update clears and refills it.
	 */
	private List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();

	private boolean initialised = false;

	/**
	 * Set on PLAYING, so STOPPED saves the episode that started playing rather than whatever
	 * app.playlistIndex holds at stop time.
	 */
	private int lastPlayedPlaylistIdx = 0;

	private ListeningManager()
	{
		app = (ListenMainApplication) MainApplication.instance;
	}

	public static ListeningManager getInstance()
	{
		if (instance == null)
			instance = new ListeningManager();
		return instance;
	}

	@Override
	public void addObserver(Observer observer)
	{
		super.addObserver(observer);
	}

	/**
	 * Only ON_DEMAND events are handled. Any exception, such as a non-numeric id or a missing JSON
	 * key, is printed and the event is dropped.
	 */
	public void audioEventReceived(AudioEvent audioEvent)
	{
		try
		{
			if (audioEvent.type == AudioEvent.AudioType.ON_DEMAND)
			{
				final AudibleOnDemandItem item;

				switch (audioEvent.state)
				{
					case PAUSED:
						stopInitialUpdateTimer();
						postAudible();
						break;

					case STOPPED:
						item = (AudibleOnDemandItem) app.onDemandPlaylist.get(lastPlayedPlaylistIdx);

						stopInitialUpdateTimer();
						// On stop, the position is posted only for an episode that already has a
						// local subscription.
						if (containsAudible(item.id))
						{
							postAudible(item, getProgressMs(item.id));
						}
						break;

					case PROGRESS:
						if (audioEvent.data != null)
						{
							// update the progress to the supplied value
							item = (AudibleOnDemandItem) app.onDemandPlaylist.get(app.playlistIndex);
							int progressMs = audioEvent.data.getInt("progressMs");
							int durationMs = audioEvent.data.getInt("durationMs");

							// Nothing is saved in the first 30 seconds unless a subscription
							// already exists. Example: with duration 1,800,000 and progress
							// 1,795,000, 5,000 ms remain, which is under 10,000, so the
							// subscription is deleted; at progress 600,000 it is updated to 600
							// seconds.
							if (progressMs > UPDATE_INITIAL_INTERVAL_MS)
							{
								if (durationMs - progressMs < UPDATE_PROGRESS_INTERVAL_MS) // we're within 10 secs of end
								{
									deleteAudible(item.id);
								}
								else
								{
									updateAudible(item, progressMs);
								}
							}
							else
							{
								if (containsAudible(item.id))
								{
									updateAudible(item, progressMs); // if we already have an ongoing subscription, update it
								}
							}
						}
						break;

					case PLAYING:
						item = (AudibleOnDemandItem) app.onDemandPlaylist.get(app.playlistIndex);
						lastPlayedPlaylistIdx = app.playlistIndex;
						int startTimeMs = getProgressMs(item.id);
						int durationMs = item.getDurationMs();

						// Within 15 seconds of the end counts as finished. Example: saved
						// 1,790,000 with duration 1,800,000 gives 1,805,000 >= 1,800,000, so the
						// saved value is zeroed and playback restarts from 0.
						if (startTimeMs + 15000 >= durationMs) // don't resume progress if the programme is already finished/finishing
						{
							resetProgressMs(item.id); // reset the saved progress since this episode is definitely finished
							app.seekTo2(0); // go to the beginning
							startInitialUpdateTimer();
						}
						else
						{
							// Resumes only from a fresh start with a saved position; the seek path
							// does not start the 30-second timer.
							if (app.getBufferPosition() == 0 && startTimeMs > 0 && startTimeMs + 15000 <= durationMs)
							{
								app.seekTo2(startTimeMs);
							}
							else
							{
								startInitialUpdateTimer();
							}
						}
						break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean containsAudible(String assetId)
	{
		return getAudible(assetId) != null;
	}

	public boolean containsAudibles()
	{
		return subscriptions.size() > 0;
	}

	public int countAudibles()
	{
		return subscriptions.size();
	}

	/**
	 * Matches through indexOf with a probe built from the numeric id, so matching relies on
	 * Subscription.equals. The local removal and observer notice happen before the DELETE is sent,
	 * and an unknown id does nothing.
	 */
	public void deleteAudible(String assetId)
	{
		Subscription subscription = new Subscription(Integer.parseInt(assetId));
		int idx = subscriptions.indexOf(subscription);
		if (idx >= 0)
		{
			subscription = subscriptions.get(idx);
			subscriptions.remove(subscription);
			setChanged();
			notifyObservers();

			httpUtils.delete(ApiUrls.deleteSubscriptionUrl(subscription.getId(), SUBSCRIPTION_TYPE));
		}
	}

	@Override
	public void deleteObserver(Observer observer)
	{
		super.deleteObserver(observer);
	}

	public AudibleOnDemandItem getAudible(String assetId)
	{
		AudibleItem audibleItem;
		for (Subscription subscription : subscriptions)
		{
			audibleItem = subscription.getAudible();
			if (audibleItem != null)
			{
				if (audibleItem.id.equals(assetId))
				{
					return audibleItem.toAudibleOnDemandItem();
				}
			}
		}
		return null;
	}

	public ArrayList<AudibleOnDemandItem> getAudibles()
	{
		return getAudibles(1000);
	}

	/**
	 * Saved values are whole seconds stored as text, so "125" returns 125,000. A matching
	 * subscription with a null value returns 0 without trying the fallback.
	 */
	public int getProgressMs(String assetId)
	{
		for (Subscription subscription : subscriptions)
		{
			AudibleItem audibleItem = subscription.getAudible();
			if (audibleItem != null && audibleItem.getId() == Integer.parseInt(assetId))
			{
				String value = subscription.value;
				return value != null ? Integer.parseInt(value) * 1000 : 0;
			}
		}

		// if no saved position for this one, fall back to the stored on-demand info
		OnDemandInfo onDemandInfo = app.findOnDemandInfo(assetId);
		// The on-demand info position is returned as is, without the seconds-to-milliseconds
		// scaling.
		return (onDemandInfo != null) ? onDemandInfo.position : 0;
	}

	public void init()
	{
		httpUtils.setResponseListener(this);
		initialised = true;
	}

	@Override
	public void onFailure(String url, String response, int requestId)
	{
	}

	/**
	 * Any successful post or delete triggers a fresh fetch, which is how the local list picks up
	 * server changes.
	 */
	@Override
	public void onSuccess(String url, JSONObject response)
	{
		try
		{
			startSubscriptionsFeed();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Posts the given position truncated to whole seconds, so 45,900 ms sends 45.
	 */
	public void postAudible(AudibleOnDemandItem item, final int progressMs)
	{
		if (initialised && app.isUserLoggedIn())
		{
			httpUtils.post(ApiUrls.subscriptionsUrl, ApiUrls.subscriptionBody(SUBSCRIPTION_TYPE, progressMs / 1000, Integer.parseInt(item.id), item.type));
		}
	}

	public void resetProgressMs(String assetId)
	{
		for (Subscription subscription : subscriptions)
		{
			AudibleItem audibleItem = subscription.getAudible();
			if (audibleItem != null && audibleItem.getId() == Integer.parseInt(assetId))
			{
				subscription.value = "0";
			}
		}
	}

	public void setSubscriptionsBackground(boolean isBackground)
	{
		subscriptionsFeed.setBackgroundUpdate(isBackground);
	}

	private Runnable initialUpdateTimer = new Runnable()
	{
		@Override
		public void run()
		{
			postAudible();
		}
	};

	public void startInitialUpdateTimer()
	{
		// Removing first keeps at most one pending run, so each call moves the save to 30 seconds
		// after the latest call.
		app.handler.removeCallbacks(initialUpdateTimer);
		app.handler.postDelayed(initialUpdateTimer, UPDATE_INITIAL_INTERVAL_MS);
	}

	public void startSubscriptionsFeed()
	{
		if (initialised)
		{
			subscriptionsFeed.stopFeed();
			subscriptionsFeed.addObserver(this);
			subscriptionsFeed.setMaxLoadErrors(0);
			subscriptionsFeed.setUpdateInterval(-1);
			final String url = ApiUrls.subscriptionsUrl(SUBSCRIPTION_TYPE);
			subscriptionsFeed.setUrl(url);
			subscriptionsFeed.startFeed();
		}
	}

	public void stopInitialUpdateTimer()
	{
		app.handler.removeCallbacks(initialUpdateTimer);
	}

	public void stopSubscriptionsFeed()
	{
		if (initialised)
		{
			subscriptionsFeed.stopFeed();
			subscriptionsFeed.deleteObserver(this);
			postAudible();
		}
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// Only non-null data from the subscriptions feed replaces the list, and observers are told
		// once at the end. A failure partway is swallowed and keeps whatever was already added.
		if (observable == subscriptionsFeed && data != null)
		{
			try
			{
				ArrayList<Subscription> subscriptions = subscriptionsFeed.getSubscriptions();
				if (subscriptions != null)
				{
					this.subscriptions.clear();
					for (Subscription subscription : subscriptions)
					{
						if (subscription.isAudible())
						{
							this.subscriptions.add(subscription);
						}
					}

					setChanged();
					notifyObservers();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Changes only the local seconds value of an existing subscription, for example 600,000 ms
	 * becomes "600", then notifies observers. No request is sent.
	 */
	public void updateAudible(AudibleOnDemandItem item, final int progressMs)
	{
		if (app.isUserLoggedIn())
		{
			Subscription subscription = new Subscription(Integer.parseInt(item.id));
			int idx = subscriptions.indexOf(subscription);
			if (idx >= 0)
			{
				subscription = subscriptions.get(idx);
				subscription.value = progressMs / 1000 + "";
				setChanged();
				notifyObservers();
			}
		}
	}

	/**
	 * Skips entries whose show is missing from the shows feed, so order keeps the subscription
	 * index: if index 1 is skipped, the orders are 0, 2, 3.
	 */
	public ArrayList<AudibleOnDemandItem> getAudibles(int count)
	{
		ArrayList<AudibleOnDemandItem> audibles = new ArrayList<AudibleOnDemandItem>();
		AudibleItem audibleItem;
		AudibleOnDemandItem audibleOnDemandItem;
		ShowItem showItem;
		for (int i = 0; i < subscriptions.size(); i++)
		{
			Subscription subscription = subscriptions.get(i);
			if (audibles.size() < count)
			{
				audibleItem = subscription.getAudible();
				if (audibleItem != null)
				{
					audibleOnDemandItem = audibleItem.toAudibleOnDemandItem();

					try
					{
						showItem = app.showsFeed.getShowItem(audibleItem.getShowId());
						if (showItem != null)
						{
							audibleOnDemandItem.show = showItem.title;
							audibleOnDemandItem.order = i;
							audibles.add(audibleOnDemandItem);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return audibles;
	}

	/**
	 * Posts the player's current buffer position in whole seconds only when initialised, the
	 * playlist index is in range and the user is logged in.
	 */
	public void postAudible()
	{
		if (initialised)
		{
			if (app.onDemandPlaylist != null && app.onDemandPlaylist.size() > 0)
			{
				if (app.playlistIndex >= 0 && app.playlistIndex < app.onDemandPlaylist.size())
				{
					int progressMs = app.getBufferPosition();
					AudibleOnDemandItem item = (AudibleOnDemandItem) app.onDemandPlaylist.get(app.playlistIndex);
					if (item != null && app.isUserLoggedIn())
					{
						httpUtils.post(ApiUrls.subscriptionsUrl, ApiUrls.subscriptionBody(SUBSCRIPTION_TYPE, progressMs / 1000, Integer.parseInt(item.id), item.type));
					}
				}
			}
		}
	}
}

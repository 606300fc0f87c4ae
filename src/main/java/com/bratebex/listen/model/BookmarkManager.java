/*
 * Keeps the user's bookmark subscriptions in one shared instance and keeps them in step with a
 * server. Adding or deleting changes the local list first, notifies observers, and then sends a
 * POST or DELETE through HttpUtils. init must register this object as the response listener; each
 * successful response then restarts the subscriptions feed. When the feed delivers, update
 * replaces the local list with the server's list and notifies observers again. Readers convert the
 * stored subscriptions into AudibleOnDemandItem objects.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import analytics2.ApiUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkManager extends Observable implements HttpUtils.ResponseListener, Observer
{
    private final static String TAG = BookmarkManager.class.getSimpleName();

    /**
     * Sent as the subscription type in every request body and URL built here.
     */
    private static final String SUBSCRIPTION_TYPE = "bookmark";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static BookmarkManager instance = null;
    public ListenMainApplication app;
    private HttpUtils httpUtils = new HttpUtils();
    private SubscriptionsFeed subscriptionsFeed = new SubscriptionsFeed();
    /**
     * A copy-on-write list lets readers iterate while update clears and refills it; each iterator
     * sees a snapshot.
     */
    private List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();

    /**
     * Feed reload interval: 600 seconds is ten minutes.
     */
    private static final int UPDATE_INTERVAL_SECS = 600;


    private BookmarkManager()
    {
        app = (ListenMainApplication) MainApplication.instance;
    }

    public static BookmarkManager getInstance()
    {
        if (instance == null)
        {
            instance = new BookmarkManager();
        }
        return instance;
    }


    /**
     * Must run before add or delete calls, or their responses never reach onSuccess and the feed
     * is not refreshed.
     */
    public void init()
    {
        httpUtils.setResponseListener(this);
    }


    public void addBookmarkAudible(AudibleOnDemandItem audible)
    {
        // parseInt throws NumberFormatException for a non-numeric id. The duplicate check relies
        // on Subscription's equality.
        Subscription sub = new Subscription(Integer.parseInt(audible.id));
        if (!subscriptions.contains(sub))
        {
            // The local list changes and observers are told before the request goes out, so the UI
            // updates at once; the later feed reload replaces this with the server's copy.
            subscriptions.add(sub);
            setChanged();
            notifyObservers();

            String type = audible.type;
            String body = ApiUrls.subscriptionBody(SUBSCRIPTION_TYPE, -1, sub.getEntityId(), type);
            httpUtils.post(ApiUrls.subscriptionsUrl, body);

        }
    }

    @Override
    public void addObserver(Observer o)
    {
        super.addObserver(o);
    }

    /**
     * Clears only the local list; it sends no request and does not notify observers.
     */
    public void clearBookmarkAudibles()
    {
        subscriptions.clear();
    }

    public boolean containsBookmarkAudible(String audibleId)
    {
        Subscription sub = new Subscription(Integer.parseInt(audibleId));
        return subscriptions.contains(sub);
    }

    public boolean containsBookmarkAudibles()
    {
        return (subscriptions.size() > 0);
    }


    public void deleteBookmarkAudible(String audibleId)
    {
        Subscription sub = new Subscription(Integer.parseInt(audibleId));
        int idx = subscriptions.indexOf(sub);
        if (idx >= 0)
        {
            // Fetches the stored entry so the delete URL uses that entry's getId rather than the
            // freshly built probe's.
            Subscription foundItem = subscriptions.get(idx);
            subscriptions.remove(foundItem);
            setChanged();
            notifyObservers();

            String url = ApiUrls.deleteSubscriptionUrl(foundItem.getId(), SUBSCRIPTION_TYPE);
            httpUtils.delete(url);
        }

    }

    @Override
    public void deleteObserver(Observer o)
    {
        super.deleteObserver(o);
    }

    public AudibleOnDemandItem getBookmarkAudible(String audibleId)
    {
        // Matches on the audible's string id rather than going through Subscription equality.
        for (Subscription sub : subscriptions)
        {
            AudibleItem audible = sub.getAudible();
            if (audible.id.equals(audibleId))
            {
                return  audible.toAudibleOnDemandItem();
            }
        }
        return null;
    }

    public ArrayList<AudibleOnDemandItem> getBookmarkAudibles()
    {
        ArrayList<AudibleOnDemandItem> audibleList = new ArrayList<AudibleOnDemandItem>();
        // Each result's order is its position in the subscription list. An entry with no audible,
        // or one that throws while being converted or while its show is looked up, is dropped
        // silently. This can leave gaps: if the middle of three fails, the orders are 0 and 2.
        for (int i = 0; i < subscriptions.size(); i++)
        {
            Subscription sub = subscriptions.get(i);
            AudibleItem audible = sub.getAudible();
            if (audible != null)
            {
                try
                {
                    AudibleOnDemandItem audibleItem = audible.toAudibleOnDemandItem();
                    ShowItem show = app.showsFeed.getShowItem(audible.getShowId());
                    audibleItem.show = show.title;
                    audibleItem.order = i;
                    audibleList.add(audibleItem);
                }
                catch (Exception e)
                {

                }

            }
        }
        return audibleList;
    }


    /**
     * Failed requests are ignored, so an optimistic local change stays until the next feed reload.
     */
    @Override
    public void onFailure(String url, String errMessage, int errCode)
    {

    }

    @Override
    public void onSuccess(String url, JSONObject response)
    {


        // Any successful response restarts the subscriptions feed; a JSONException from toString
        // skips the restart.
        try
        {
            String prettyJson = response.toString(2);
            startSubscriptionsFeed();
        }
        catch (JSONException e)
        {

        }
    }

    public void setSubscriptionsBackground(boolean background)
    {
        subscriptionsFeed.setBackgroundUpdate(background);
    }

    public void startSubscriptionsFeed()
    {
        // Stopping first resets any running schedule; adding an observer that is already
        // registered does not duplicate it on java.util.Observable.
        subscriptionsFeed.stopFeed();
        subscriptionsFeed.addObserver(this);
        subscriptionsFeed.setMaxLoadErrors(2);
        subscriptionsFeed.setUpdateInterval(UPDATE_INTERVAL_SECS);
        String url = ApiUrls.subscriptionsUrl(SUBSCRIPTION_TYPE);
        subscriptionsFeed.setUrl(url);
        subscriptionsFeed.startFeed();
    }


    /**
     * Unregisters this object too, so a feed delivery after this point no longer reaches update.
     */
    public void stopSubscriptionsFeed()
    {
        subscriptionsFeed.stopFeed();
        subscriptionsFeed.deleteObserver(this);
    }


    @Override
    public void update(Observable observable, Object msg)
    {
        // Reacts only to non-null messages from this manager's own feed.
        if (observable == subscriptionsFeed && msg != null)
        {

            msg.toString();
            // This local variable shadows the field; the field is cleared and refilled, never
            // replaced, so its list object stays the same.
            ArrayList<Subscription> subscriptions = subscriptionsFeed.getSubscriptions();
            if (subscriptions != null)
            {
                subscriptions.toString();
                this.subscriptions.clear();
                this.subscriptions.addAll(subscriptions);
                setChanged();
                notifyObservers();

            }
        }

    }
}

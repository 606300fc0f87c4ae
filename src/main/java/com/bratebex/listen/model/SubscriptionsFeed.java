/*
 * Loads the user's subscriptions as JSON and reports the outcome to observers. startFeed sets or
 * removes the Authorization header from the app's current token before the base class fetches.
 * parseData maps the response body into SubscriptionsDataItem and notifies observers with either
 * the data list or a JsonSyntaxException, so observers must check the type they receive. setUrl
 * marks the feed as not loaded until the next successful parse.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.gson.JsonSyntaxException;
import com.renvolia.framework.controller.MainApplication;

import com.google.gson.Gson;

import app.advert.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class SubscriptionsFeed extends Feed {

    private final static String TAG = SubscriptionsFeed.class.getSimpleName();

    public SubscriptionsDataItem subscriptionsDataItem;
    private Gson gson;
    public boolean loaded;

    public SubscriptionsFeed() {
        super();

        gson = new Gson();
        loaded = false;
    }

    /**
     * Returns a sorted copy, newest updatedAt first, and leaves the parsed list in its original
     * order. It returns null before a successful parse or when data is absent.
     */
    public ArrayList<Subscription> getSubscriptions() {
        if (subscriptionsDataItem != null && subscriptionsDataItem.data != null) {
            ArrayList<Subscription> subs = new ArrayList<>(subscriptionsDataItem.data);
            Collections.sort(subs);
            return subs;
        } else
            return null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void parseData(InputStream inputStream) {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            // Malformed JSON leaves the previous subscriptionsDataItem in place. Both that case
            // and an empty body leave loaded unchanged.
            subscriptionsDataItem = (SubscriptionsDataItem) gson.fromJson(br, SubscriptionsDataItem.class);
            if (subscriptionsDataItem == null) {
                setChanged();
                notifyObservers(new JsonSyntaxException("Subscriptions feed held no object"));
                return;
            }

            loaded = true;
        } catch (JsonSyntaxException e) {
            setChanged();
            notifyObservers(e);
            return;
        }

        // Observers receive the data list, which is null when the object has no data field.
        setChanged();
        // subscriptionsDataItem is non-null here; a body with no object is reported as an error above.
        notifyObservers(subscriptionsDataItem.data);
    }

    @Override
    public void setUrl(String url) {
        loaded = false;

        super.setUrl(url);
    }

    // Starts the feed - attaches any existing login token and calls super
    @Override
    public void startFeed() {
        // The token is read on every start, so a changed token is picked up. Removing the header
        // when there is no token keeps an earlier login's value from being sent.
        String authorization = ((ListenMainApplication) MainApplication.instance).getXAuthorization();

        if (authorization != null)
            replaceHeader("Authorization", authorization);
        else
            removeHeader("Authorization");

        super.startFeed();
    }
}

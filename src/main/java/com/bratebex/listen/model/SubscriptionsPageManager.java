/*
 * Builds the rows of the subscriptions page from SubscriptionsManager: a selection header carrying
 * the subscription count, a divider, then each audible followed by its own divider. Three
 * audibles, for example, give eight rows. getItems returns an empty list until updateItems runs.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;
import java.util.Observable;

public class SubscriptionsPageManager extends Observable {

    private static final String TAG = SubscriptionsPageManager.class.getSimpleName();
    private ArrayList<PageItem> items = new ArrayList<PageItem>();
    private ListenMainApplication app = (ListenMainApplication) MainApplication.instance;

    public SubscriptionsPageManager() {

    }

    public ArrayList<PageItem> getItems() {
        return items;
    }

    public void updateItems() {
        // A new list replaces the old one, so a list already returned by getItems keeps its
        // previous rows.
        items = new ArrayList<PageItem>();

        items.add(new PageItem(PageItemType.SUBSCRIPTION_SELECTION, SubscriptionsManager.getInstance().countSubscriptions()));
        items.add(new PageItem(PageItemType.DIVIDER));

        ArrayList<AudibleItem> audibles = SubscriptionsManager.getInstance().getAudibles();
        for (AudibleItem item : audibles) {

            ShowItem showItem = app.showsFeed.getShowItem(item.getShowId());
            // Expects showsFeed to hold each audible's show; the show title is stored on the
            // AudibleItem itself.
            item.show = showItem.title;

            items.add(new PageItem(PageItemType.AUDIBLE, item));
            items.add(new PageItem(PageItemType.DIVIDER));
        }
    }
}

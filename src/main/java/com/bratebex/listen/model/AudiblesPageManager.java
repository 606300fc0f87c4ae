/*
 * Builds the ordered list of rows for a show's episode page from the show, its AudiblesFeed and
 * the selected season. updateItems clears and rebuilds the list on each call in a fixed order:
 * image, optional description, optional sign-in button, season tabs, a teaser section for
 * non-premium users, the episodes of the season, and a load-more button when the feed has another
 * page. getItems returns that same list instance, so it reflects the most recent update.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;

public class AudiblesPageManager {

    private ArrayList<PageItem> items;
    private ListenMainApplication app;

    public AudiblesPageManager() {
        items = new ArrayList<>();

        // The cast requires the application singleton to be a ListenMainApplication.
        app = (ListenMainApplication) MainApplication.instance;
    }

    public ArrayList<PageItem> getItems() {
        return items;
    }

    public void updateItems(ShowItem show, AudiblesFeed audiblesFeed, int currentSeason) {
        AppLog.debug("AUD updateItems()");

        items.clear();

        AppLog.debug("AUD PageItemType.IMAGE");
        // show is dereferenced for its description, so it must be non-null.
        items.add(new PageItem(PageItemType.IMAGE, show));

        if(show.getDescription() != null) {
            AppLog.debug("AUD PageItemType.DESCRIPTION");
            items.add(new PageItem(PageItemType.DESCRIPTION, show));
        }

        // The sign-in button appears only when audio previews are on, app login is enabled, the
        // user is signed out and the show is not premium-only.
        if(app.shouldShowAudioPreview() && app.isAppLoginEnabled() && !app.isUserLoggedIn() && !show.isPremiumOnly) {

            items.add(new PageItem(PageItemType.SIGN_IN_BUTTON, app.getLocalizedString("audibles_sign_in_button")));
        }

        // is there more than one season?
        if (audiblesFeed.hasMultipleSeasons()) {

            AppLog.debug("AUD PageItemType.SEASONS_TAB");
            AppLog.debug("AUD seasons: " + audiblesFeed.getSeasonNumbers().toString());

            // The tab data is the season numbers in descending order, followed by -1 for all
            // episodes.
            items.add(new PageItem(PageItemType.SEASONS_TAB, audiblesFeed.getSeasonNumbers()));
            items.add(new PageItem(PageItemType.DIVIDER));
        }

        if(!app.isPremiumUser()) {

            ArrayList<AudibleItem> teaserEpisodes = audiblesFeed.getAudiblesTeasers();

            if(teaserEpisodes != null && teaserEpisodes.size() > 0) {

                // Uses the unpadded title row when the user is logged in.
                items.add(new PageItem(app.isUserLoggedIn() ? PageItemType.TITLE_NO_PADDING : PageItemType.TITLE, app.getLocalizedString("audibles_teaser_episodes")));

                items.add(new PageItem(PageItemType.DIVIDER));

                for (AudibleItem audible : teaserEpisodes) {

                    AppLog.debug("AUD PageItemType.AUDIBLE");
                    items.add(new PageItem(PageItemType.AUDIBLE, audible));
                    items.add(new PageItem(PageItemType.LARGE_DIVIDER));
                }

                items.add(new PageItem(PageItemType.TITLE, app.getLocalizedString("audibles_all_episodes")));
            }
        }

        AppLog.debug("AUD currentSeason: " + currentSeason);

        // add audibles for currentSeason
        ArrayList<AudibleItem> audibles = audiblesFeed.getAudiblesBySeason(currentSeason);

        // getAudiblesBySeason returns the feed's shared displayAudibles list; each episode row is
        // followed by a large divider.
        for (AudibleItem a : audibles) {
            AppLog.debug("AUD PageItemType.AUDIBLE");
            items.add(new PageItem(PageItemType.AUDIBLE, a));
            items.add(new PageItem(PageItemType.LARGE_DIVIDER));
        }

        // Offered only while the feed's next page number is greater than the page just loaded.
        if(audiblesFeed.hasNextPage()) {

            items.add(new PageItem(PageItemType.LOAD_MORE_BUTTON, app.getLocalizedString("audibles_load_more_button")));
        }
    }
}

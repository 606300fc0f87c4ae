/*
 * Rebuilds a flat list of typed page rows for the shows screen from a list of shows and a list of
 * highlighted shows. updateItems clears the shared items list and appends rows in a fixed order:
 * an optional highlighted section, then an optional on-demand video section, then the shows
 * section. The shows section header is added on every call, even when the list is empty.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class ShowPageManager {

    public ArrayList<PageItem> items = new ArrayList<PageItem>();
    public ListenMainApplication app;

    public ShowPageManager () {
        app = (ListenMainApplication)MainApplication.instance;
    }

    public ArrayList<PageItem> getItems () {
        return items;
    }

    /**
     * showsList must be non-null, while showsHighlightedList may be null or empty, which also
     * drops that section's header.
     */
    public void updateItems (ArrayList<ShowItem> showsList, ArrayList<ShowItem> showsHighlightedList) {

        AppLog.debug("15M updateItems()");

        items.clear();

        ArrayList<ShowItem> sl = showsList;
        ArrayList<ShowItem> shl = showsHighlightedList;
        List<VideoEventItem> eventsList;

        if (shl != null && shl.size() > 0) {
            items.add(new PageItem(PageItemType.TITLE, app.getLocalizedString("shows_highlighted_header")));
            for (ShowItem si : shl) {
                items.add(new PageItem(PageItemType.SHOW_HIGHLIGHTED, si));
            }
        }

        // -- Video On Demand Events
        if (VideoManager.getInstance().isEnabled() && VideoManager.getInstance().hasOnDemandEvents()) {
            eventsList = VideoManager.getInstance().getOnDemandEvents();

            // A single event gets a padded header and its own row; any other count goes into one
            // list row under an unpadded header.
            if (eventsList.size() == 1) {
                items.add(new PageItem(PageItemType.TITLE, app.getLocalizedString("video_watch_on_demand")));
                items.add(new PageItem(PageItemType.VIDEO_EVENT, eventsList.get(0)));
            } else {
                items.add(new PageItem(PageItemType.TITLE_NO_PADDING, app.getLocalizedString("video_watch_on_demand")));
                items.add(new PageItem(PageItemType.VIDEO_EVENT_LIST, eventsList));
            }

        }

        // -- Shows
        items.add(new PageItem(PageItemType.TITLE, app.getLocalizedString("shows_header")));
        for (int i = 0; i < sl.size(); i++) {
            // The third argument alternates by position: index 0 gives 0, index 1 gives 1, and
            // index 2 gives 0 again.
            items.add(new PageItem(PageItemType.SHOW, sl.get(i), ((i % 2 == 0) ? 0 : 1)));
        }

    }

}

/*
 * Bookmarks an on-demand item for later listening. If the bookmark manager already holds the
 * item's id, nothing is added and a long snackbar (duration 0 is Snackbar.LENGTH_LONG) shows the
 * localized already-added text instead.
 */
package app.launch;

import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.BookmarkManager;
import com.google.android.gms.internal.ads.AppLog;
import com.google.android.material.snackbar.Snackbar;

import uk.co.freeradio.R;

/**
 * Adds an item to the listen-later bookmarks, or tells the user it is already there.
 */
public final class AddBookmarkRunnable implements Runnable {

    public final MainActivity activity;
    public final AudibleOnDemandItem item;

    public AddBookmarkRunnable(MainActivity activity, AudibleOnDemandItem item) {
        this.activity = activity;
        this.item = item;
    }


    @Override
    public void run() {
        // The duplicate check uses only the item id, so a different object with the same id counts
        // as already present.
        if (BookmarkManager.getInstance().containsBookmarkAudible(item.id)) {
            AppLog.debug("DEEP Already added");

            Snackbar.make(activity.findViewById(R.id.root), activity.app.getLocalizedString("later_already_added"), 0).show();
        } else {
            AppLog.debug(new StringBuilder().append("DEEP addListenLater(").append(item.toString()).append(")").toString());

            BookmarkManager.getInstance().addBookmarkAudible(item);

            // The confirmation animation plays only on this branch, after the item has been
            // stored.
            activity.startLaterAddedAnimation();
        }
    }
}

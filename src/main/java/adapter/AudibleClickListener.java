/*
 * Undo action for an audible row that was swiped away. When tapped, it puts the adapter's
 * remembered swiped item back: into bookmarks when the adapter is in bookmark mode, otherwise into
 * the listening list with the value 0.
 */
package adapter;

import android.view.View;

import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.ListeningManager;

public final class AudibleClickListener implements View.OnClickListener {

    public final AudibleListAdapter owner;

    public AudibleClickListener(final AudibleListAdapter ownerAdapter) {
        owner = ownerAdapter;
    }

    @Override
    public final void onClick(final View v) {
        // The mode and the item are read when the Undo button is tapped, not when this listener is
        // created.
        if (owner.bookmarkMode) {
            // restores the removed bookmark
            BookmarkManager.getInstance().addBookmarkAudible(owner.swipedItem.onDemand);
        } else {
            // reverts the deletion
            ListeningManager.getInstance().updateAudible(owner.swipedItem.onDemand, 0);
        }
    }
}

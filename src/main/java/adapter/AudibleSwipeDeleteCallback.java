/*
 * Handles left swipes on audible rows. It records the swiped item in owner.swipedItem and removes
 * it from bookmarks or the listening list, as owner.bookmarkMode chooses. It stops playback in one
 * case, then shows a snackbar whose Undo button is backed by AudibleClickListener. Drag moves are
 * refused. While a row slides, it paints a red background and a delete icon in the space the row
 * uncovers.
 */
package adapter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.ListeningManager;
import com.google.android.material.snackbar.Snackbar;
import com.renvolia.framework.controller.MainApplication;

import androidx.core.content.ContextCompat;
import uk.co.freeradio.R;

public final class AudibleSwipeDeleteCallback extends androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback {

    public Drawable deleteIcon;
    public final ColorDrawable background;
    public AudibleListAdapter owner;

    public AudibleSwipeDeleteCallback(AudibleListAdapter ownerAdapter) {
        // No drag directions are set, and LEFT is the only swipe direction.
        super(0, androidx.recyclerview.widget.ItemTouchHelper.LEFT);
        owner = ownerAdapter;
        MainApplication mainApplication = MainApplication.instance;
        // One drawable, loaded from the application context, serves every row; its bounds are
        // reset on each draw.
        deleteIcon = ContextCompat.getDrawable(mainApplication, R.drawable.delete);
        background = new ColorDrawable(Color.RED);
    }

    @Override
    public final boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public final void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
        int swipedPosition = viewHolder.getAdapterPosition();

        // A holder that is no longer bound reports NO_POSITION (-1), and nothing happens for it.
        if (swipedPosition >= 0) {
            // remember the swiped item so it can be restored
            owner.swipedItem = owner.getCurrentList().get(swipedPosition);

            // remove the swiped item
            if (owner.bookmarkMode) {
                BookmarkManager.getInstance().deleteBookmarkAudible(owner.swipedItem.onDemand.id);
            } else {
                ListeningManager.getInstance().deleteAudible(owner.swipedItem.onDemand.id);
            }

            // stop playback if the removed item is being played
            if (owner.app.isCurrentItem(owner.swipedItem.onDemand)) {
                if (owner.app.isOnDemandPlaying()) {
                    if (owner.app.isOnDemandPlaying2() == false) {
                        owner.app.stopPlayback();
                    }
                }
            }

            //show snackbar with Undo option
            Snackbar snackbar = Snackbar.make(owner.recyclerView, owner.app.getLocalizedString("my_list_undo_info"), Snackbar.LENGTH_LONG);
            // The listener reads owner.swipedItem when tapped. If a second swipe happens before
            // Undo is pressed, the second item is the one restored.
            snackbar.setAction(owner.app.getLocalizedString("my_list_undo_button"), new AudibleClickListener(owner));
            snackbar.setActionTextColor(owner.app.getPrimaryColor());
            snackbar.show();
        }
    }

    @Override
    public final void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        // The superclass moves the row by dX; the background and icon are then drawn over the
        // uncovered strip.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;

        // skip holders that no longer have a position
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }

        // draw red background
        int backgroundCornerOffset = 20;

        // The margin centres the icon vertically and uses the same gap from the edge. Example: a
        // 120 px row with a 48 px icon gives a margin of 36, so the icon spans top+36 to top+84.
        int iconMargin = (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + deleteIcon.getIntrinsicHeight();

        if(dX > 0) { // Swiping to the right
            int iconLeft = itemView.getLeft() + iconMargin;
            int iconRight = itemView.getLeft() + iconMargin + deleteIcon.getIntrinsicWidth();
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // The background reaches 20 px beyond the row's moved edge. Example: left 0 and dX 200
            // give a right edge of 220.
            int backgroundRight = itemView.getLeft() + ((int) dX) + backgroundCornerOffset;
            background.setBounds(itemView.getLeft(), itemView.getTop(), backgroundRight, itemView.getBottom());
        } else if ((dX < 0)) {
            int iconLeft = itemView.getRight() - iconMargin - deleteIcon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // Example: right edge 1080 and dX -200 give a left edge of 1080 - 200 - 20 = 860.
            int backgroundLeft = itemView.getRight() + ((int) dX) - backgroundCornerOffset;
            background.setBounds(backgroundLeft, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else { // view is unSwiped
            // Empty bounds make the background draw nothing.
            background.setBounds(0, 0, 0, 0);
        }

        background.draw(c);
        deleteIcon.draw(c);
    }
}

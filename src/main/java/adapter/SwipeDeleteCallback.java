/*
 * Handles left swipes on subscription rows by passing the swiped position to
 * SubscriptionsAdapter.removeWithUndo, which performs the removal and offers undo. Drag moves are
 * refused. While a row slides, the callback paints a red background and a delete icon in the
 * uncovered strip.
 */
package adapter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renvolia.framework.controller.MainApplication;

import androidx.core.content.ContextCompat;
import uk.co.freeradio.R;

public final class SwipeDeleteCallback extends androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback {

    public Drawable deleteIcon;
    public final ColorDrawable background;
    public SubscriptionsAdapter listener;

    public SwipeDeleteCallback(SubscriptionsAdapter intListener) {
        // No drag directions are set, and LEFT is the only swipe direction.
        super(0, androidx.recyclerview.widget.ItemTouchHelper.LEFT);
        listener = intListener;
        MainApplication mainApplication = MainApplication.instance;
        // One drawable, loaded from the application context, is shared by every row; its bounds
        // are reset on each draw.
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
        // The position is passed on without a check. A holder that is no longer bound reports
        // NO_POSITION (-1), and handling that is up to removeWithUndo.
        listener.removeWithUndo(swipedPosition);
    }

    @Override
    public final void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;

        // skip holders that no longer have a position
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }

        // draw red background
        int backgroundCornerOffset = 20;

        // Centres the icon vertically and keeps the same gap from the edge. Example: a 100 px row
        // with a 40 px icon gives a margin of 30, so the icon spans top+30 to top+70.
        int iconMargin = (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + deleteIcon.getIntrinsicHeight();

        if(dX > 0) { // Swiping to the right
            int iconLeft = itemView.getLeft() + iconMargin;
            int iconRight = itemView.getLeft() + iconMargin + deleteIcon.getIntrinsicWidth();
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // The background reaches 20 px beyond the row's moved edge. Example: left 0 and dX 150
            // give 170.
            int backgroundRight = itemView.getLeft() + ((int) dX) + backgroundCornerOffset;
            background.setBounds(itemView.getLeft(), itemView.getTop(), backgroundRight, itemView.getBottom());
        } else if ((dX < 0)) {
            int iconLeft = itemView.getRight() - iconMargin - deleteIcon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // Example: right edge 720 and dX -300 give a left edge of 720 - 300 - 20 = 400.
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

/*
 * Lists subscribed shows, plus a sort row, in a ListAdapter that diffs submitted lists with
 * PageItemDiffCallback. Each show row binds round artwork, a new-episodes marker, a show button
 * and, when the layout has one, a delete button tagged with its PageItem. Deleting goes through
 * UnsubscribeClickListener to removeWithUndo, which removes the subscription, keeps the item in
 * selectedItem and offers an undo Snackbar whose UndoClickListener adds the item back. The adapter
 * keeps its RecyclerView while attached, using it to anchor the Snackbar and to scroll to the top
 * a second after each list change.
 */
package adapter;

import android.view.ViewGroup;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.view.LayoutInflater;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.PageItemDiffCallback;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.SubscriptionsManager;
import com.google.android.material.snackbar.Snackbar;
import com.renvolia.framework.controller.MainApplication;

import java.util.List;

import uk.co.freeradio.R;

public final class SubscriptionsAdapter extends ListAdapter<PageItem, RecyclerView.ViewHolder> {

    public ListenMainApplication app;

    /**
     * Set only between attaching to and detaching from a RecyclerView; removeWithUndo uses it as
     * the Snackbar anchor, so removal must happen while attached.
     */
    public RecyclerView recycler;
    /**
     * Last removed row, read by UndoClickListener. A second removal before undo replaces it, so
     * undo restores only the most recent one.
     */
    public PageItem selectedItem = null;
    /**
     * One listener shared by every delete button; it finds the row from the button's tag.
     */
    public UnsubscribeClickListener removeClickListener = new UnsubscribeClickListener(this);
    public View.OnClickListener sortClickListener;
    public View.OnClickListener showClickListener;

    public SubscriptionsAdapter() {
        super(new PageItemDiffCallback());
        app = (ListenMainApplication) MainApplication.instance;
    }

    @Override
    public final int getItemViewType(int i) {
        return getItem(i).type.getValue();
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView rv) {
        recycler = rv;
    }

    @SuppressWarnings("RedundantCast")
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        final PageItem item = getItem(i);
        final PageItemType type = item.type;
        if (type == PageItemType.SHOW) {
            final SubscriptionHolder holder = (SubscriptionHolder) viewHolder;
            // Image
            Glide.with(app).load(item.show.getHighlightedImageUrl()).transform(new MultiTransformation<>(new CircleCrop())).transition(DrawableTransitionOptions.withCrossFade()).into(holder.image);
            // Title
            holder.titleText.setText(item.show.title.trim());
            // Item
            holder.show = item.show;
            // New indicator
            if (app.showsFeed.hasShowNewEpisodes(holder.show)) {
                // The marker shows only when the feed reports new episodes for this show, and it
                // is set both ways because holders are reused.
                holder.newIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.newIndicator.setVisibility(View.GONE);
            }
            // Unsubscribe button
            if (holder.deleteButton != null) {
                // The delete button's tag is the whole PageItem, which UnsubscribeClickListener
                // looks up in the current list to get the row's position.
                holder.deleteButton.setOnClickListener(removeClickListener);
                holder.deleteButton.setTag(item);
                String accessString = app.getLocalizedString("access_subscriptions_delete_button").replace("#SHOW#", item.show.getTitle());
                holder.deleteButton.setContentDescription(accessString);
            }
            // Show button click
            holder.showButton.setOnClickListener(showClickListener);
            // The show button's tag is the show itself, for showClickListener to read.
            holder.showButton.setTag(item.show);
            // The #SHOW# placeholder in the label is replaced by the show's title.
            String accessString = app.getLocalizedPair("access_shows_show_button", "access_suffix_button").replace("#SHOW#", item.show.getTitle());
            holder.showButton.setContentDescription(accessString);
        } else if (type == PageItemType.SORT) {
            SortHolder holder = (SortHolder) viewHolder;
            // Sort button
            holder.root.setOnClickListener(sortClickListener);
            // The sort row's item title is used as a localization key, not as display text.
            holder.root.setContentDescription(app.getLocalizedString("sort_title"));
            // Title
            holder.titleText.setText(app.getLocalizedString(item.title));
        }
    }


    @SuppressWarnings("RedundantCast")
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeId) {
        if (viewTypeId == PageItemType.SHOW.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subscription, parent, false);
            return new SubscriptionHolder((View) view);
        } else if (viewTypeId == PageItemType.SORT.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sort, parent, false);
            return new SortHolder((View) view);
        }
        return null;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recycler = null;
    }

    /**
     * Gives each show row the application, a new Handler and a tick queued one second out, then
     * calls refresh at once.
     */
    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof SubscriptionHolder) {
            SubscriptionHolder holder = (SubscriptionHolder) viewHolder;
            holder.app = (ListenMainApplication) MainApplication.instance;
            holder.handler = new Handler();
            holder.handler.postDelayed(holder.ticker, 1000);
            holder.refresh();
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof SubscriptionHolder) {
            SubscriptionHolder holder = (SubscriptionHolder) viewHolder;
            holder.app = null;
            holder.handler.removeCallbacks(holder.ticker);
            holder.handler = null;
        }
    }

    @Override
    public final void onCurrentListChanged(final List<PageItem> previousList, final List<PageItem> currentList) {
        // The scroll to the top runs one second after each list change while attached.
        if (recycler == null) {
            return;
        }
        // The delayed task checks recycler again because the adapter may detach during the
        // one-second wait. It then smooth-scrolls to position 0.
        recycler.postDelayed(new Runnable() {
                                 @Override
                                 public final void run() {
                                     if (recycler != null) {
                                         recycler.getLayoutManager().smoothScrollToPosition(recycler, null, 0);
                                     }
                                 }
                             }, 1000
        );
    }



    /**
     * The root is cast to RelativeLayout and takes the click listener, so the whole row acts as
     * the sort button.
     */
    public static final class SortHolder extends RecyclerView.ViewHolder {

        public RelativeLayout root;
        // Title
        public TextView titleText;

        public SortHolder(View iv) {
            super(iv);
            root = (RelativeLayout) iv;
            titleText = (TextView) iv.findViewById(R.id.txtSort);
        }

    }


    /**
     * p comes from indexOf in UnsubscribeClickListener, so -1 (the row is no longer in the list)
     * does nothing.
     */
    public final void removeWithUndo(final int p) {
        if (p >= 0) {
            selectedItem = getCurrentList().get(p);
            selectedItem.toString();
            SubscriptionsManager.getInstance().removeSubscription(selectedItem.show);

            // Duration 0 is Snackbar.LENGTH_LONG, and the undo action is tinted with the primary
            // colour.
            Snackbar snackbar = Snackbar.make(recycler, app.getLocalizedString("my_list_undo_info"), 0);
            snackbar.setAction(app.getLocalizedString("my_list_undo_button"), new UndoClickListener(this));
            snackbar.setActionTextColor(app.getPrimaryColor());
            snackbar.show();
        }
    }

}

/*
 * Adapter for the row of show filters. Each show has a circular image, a title, a selected or
 * unselected state read from SubscriptionsManager, and a new-episodes badge. The badge refreshes
 * once a second while its row is attached. Tapping a row passes its show to
 * SubscriptionsManager.setSubscriptionFilter, redraws every row through the static instance, and
 * starts the audibles feed. The static instance is set when the adapter attaches to a RecyclerView
 * and cleared when it detaches, and it is how holder click handlers reach the adapter.
 */
package adapter;

import android.view.ViewGroup;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.SubscriptionsManager;
import com.renvolia.framework.controller.MainApplication;

import java.util.List;

import analytics2.ShowItemDiffCallback;
import android.view.LayoutInflater;
import uk.co.freeradio.R;

public final class ShowSelectionAdapter extends androidx.recyclerview.widget.ListAdapter<ShowItem, RecyclerView.ViewHolder> {

    /**
     * Holds the adapter that attached most recently; each attach overwrites it.
     */
    public static ShowSelectionAdapter instance;
    public RecyclerView recyclerView;
    public ListenMainApplication app;

    public ShowSelectionAdapter() {
        super(new ShowItemDiffCallback());
        app = (ListenMainApplication) MainApplication.instance;
    }

    @Override
    public final int getItemViewType(final int intLine) {
        // Every row uses the same SHOW view type.
        return PageItemType.SHOW.getValue();
    }

    @Override
    public final void onAttachedToRecyclerView(final RecyclerView intRecyclerView) {
        recyclerView = intRecyclerView;
        instance = this;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder intHolder, final int intPosition) {
        final ShowItem item = getItem(intPosition);

        ShowFilterHolder holder = (ShowFilterHolder) intHolder;
        Glide.with(app).load(item.getHighlightedImageUrl()).transform(new MultiTransformation<>(new CircleCrop())).transition(DrawableTransitionOptions.withCrossFade()).into(holder.showImage);

        // A selected filter shows the selected circle and hides the disabled overlay, and its
        // spoken text offers to turn the filter off. An unselected filter gets the opposite of
        // each.
        if (SubscriptionsManager.getInstance().isSubscriptionFilter(item)) {
            holder.newActivityImage.setImageResource(R.drawable.circle_new_activity);
            holder.disabledImage.setVisibility(View.GONE);
            String accessibility = app.getLocalizedPair("access_subscriptions_filter_off_button", "access_suffix_button").replace("#SHOW#", item.title);
            holder.button.setContentDescription(accessibility);
        } else {
            holder.newActivityImage.setImageResource(R.drawable.circle_new_activity_unselected);
            holder.disabledImage.setVisibility(View.VISIBLE);
            String accessibility = app.getLocalizedPair("access_subscriptions_filter_on_button", "access_suffix_button").replace("#SHOW#", item.title);
            holder.button.setContentDescription(accessibility);
        }

        holder.titleText.setText(item.title);
        // Storing the bound show lets the badge refresh and the click handler act on whichever
        // item the recycled row now shows.
        holder.showItem = item;
        // The badge's visibility is set here and again on every refresh tick.
        if (app.showsFeed.hasShowNewEpisodes(item)) {
            holder.newActivityImage.setVisibility(View.VISIBLE);
        } else {
            holder.newActivityImage.setVisibility(View.GONE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup intParent, final int intViewType) {
        View crashView = LayoutInflater.from(intParent.getContext()).inflate(R.layout.row_show_filter, intParent, false);
        return new ShowFilterHolder(crashView);
    }

    @Override
    public final void onDetachedFromRecyclerView(final RecyclerView intRecyclerView) {
        recyclerView = null;
        instance = null;
    }

    /**
     * Attaching a row starts a one second refresh loop on a new Handler; updateNewBadge replaces
     * the queued runnable with its own, so one loop runs for the holder.
     */
    @Override
    public final void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        if (holder instanceof ShowFilterHolder) {
            ShowFilterHolder showHolder = (ShowFilterHolder) holder;
            // The app reference is assigned before updateNewBadge, which reads app.showsFeed.
            showHolder.app = (ListenMainApplication) MainApplication.instance;
            showHolder.handler = new Handler();
            showHolder.handler.postDelayed(showHolder.refreshRunnable, 1000L);
            showHolder.updateNewBadge();
        }
    }

    @Override
    public final void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        if (holder instanceof ShowFilterHolder) {
            ShowFilterHolder showHolder = (ShowFilterHolder) holder;
            // Clearing the handler makes the holder's own attach listener do nothing until the
            // adapter attaches the row again.
            showHolder.app = null;
            showHolder.handler.removeCallbacks(showHolder.refreshRunnable);
            showHolder.handler = null;
        }
    }

    @Override
    public final void onCurrentListChanged(final List<ShowItem> oldList, final List<ShowItem> newList) {
        // Unlike the audible list, this scrolls back to the first row after every list change,
        // whatever the sizes. The wait is one second, and the RecyclerView is checked again when
        // it runs.
        if (recyclerView != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (recyclerView != null) {
                        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
                    }
                }
            }, 1000L);
        }
    }

    public static final class ShowFilterHolder extends RecyclerView.ViewHolder {
        public ListenMainApplication app = null;
        public FrameLayout button;
        public ImageView showImage;
        public ImageView disabledImage;
        public ImageView newActivityImage;
        public TextView titleText;
        public ShowItem showItem = null;
        public Handler handler = null;

        /**
         * Runs alongside the adapter callbacks. While a handler exists, it restarts the loop one
         * second after the view attaches and cancels it when the view detaches.
         */
        private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (handler != null) {
                    handler.removeCallbacks(refreshRunnable);
                    handler.postDelayed(refreshRunnable, 1000);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (handler != null) {
                    handler.removeCallbacks(refreshRunnable);
                }
            }
        };

        public ShowFilterHolder(View itemView) {
            super(itemView);
            itemView.addOnAttachStateChangeListener(attachListener);
            button = itemView.findViewById(R.id.lytButton);
            // Field initializers run before the constructor body, so rowClickListener is already
            // set here even though it is declared further down.
            button.setOnClickListener(rowClickListener);
            showImage = itemView.findViewById(R.id.imgShow);
            disabledImage = itemView.findViewById(R.id.imgShowDisabled);
            newActivityImage = itemView.findViewById(R.id.imgNewActivity);
            titleText = itemView.findViewById(R.id.txtShow);
        }

        // refreshes the new-episodes badge and schedules the next refresh
        public final void updateNewBadge() {
            if (showItem != null) {
                if (app.showsFeed.hasShowNewEpisodes(showItem)) {
                    newActivityImage.setVisibility(View.VISIBLE);
                } else {
                    newActivityImage.setVisibility(View.GONE);
                }
            }
            // Reposts itself each second while the row is attached to a window; the attach
            // listener starts it again when the row is attached.
            handler.removeCallbacks(refreshRunnable);
            // Example: a row that has left the window gets no new post, so the loop stops until it
            // is attached again.
            if (itemView.isAttachedToWindow()) {
                handler.postDelayed(refreshRunnable, 1000);
            }
        }

        public View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionsManager.getInstance().setSubscriptionFilter(showItem);
                // A full redraw is used because the filter change can alter the selected state of
                // every row, not only the tapped one.
                instance.notifyDataSetChanged();
                SubscriptionsManager.getInstance().startAudiblesFeed();
            }
        };

        /**
         * Each run calls updateNewBadge, which posts this runnable again; that repeat forms the
         * one second loop.
         */
        public Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                updateNewBadge();
            }
        };
    }
}

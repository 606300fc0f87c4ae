/*
 * Shows subscribed shows as a strip of circular artwork buttons, and each button toggles a
 * subscription filter for its show. onBindViewHolder reads the filter state from
 * SubscriptionsManagerOld and draws each row in one of two states. Filtered rows are desaturated,
 * half transparent and use the unselected activity circle; other rows are drawn in full colour.
 * The holder's click listener flips the filter and redraws the same two states in place. While a
 * row is attached, a Handler re-runs refresh every second to show or hide the new-episodes marker,
 * and each list change while the adapter is attached schedules a smooth scroll back to the first
 * show.
 */
package adapter;

import android.view.ViewGroup;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.view.LayoutInflater;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.SubscriptionsManagerOld;
import com.renvolia.framework.controller.MainApplication;

import analytics2.ShowItemDiffCallback;


import java.util.List;

import uk.co.freeradio.R;

public final class ShowFilterAdapter extends androidx.recyclerview.widget.ListAdapter<ShowItem, RecyclerView.ViewHolder>
{
    /**
     * Cast from the framework singleton; the cast throws ClassCastException if that instance is
     * another type.
     */
    public ListenMainApplication application = (ListenMainApplication) MainApplication.instance;
    /**
     * Set while attached and cleared on detach; the delayed scroll checks it again when it runs.
     */
    public RecyclerView recyclerView;

    public ShowFilterAdapter()
    {
        super(new ShowItemDiffCallback());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ShowItem item = getItem(position);

        ShowFilterViewHolder vh = (ShowFilterViewHolder) holder;
        // CircleCrop crops the artwork to a circle.
        Glide.with(application).load(item.getHighlightedImageUrl()).transform(new MultiTransformation<>(new CircleCrop())).apply(new RequestOptions()).into(vh.showImage);

        ColorMatrix colorMatrix = new ColorMatrix();
        // These two branches must match the states drawn in onFilterClickListener, which redraws
        // the row after a tap without a rebind.
        if (SubscriptionsManagerOld.getInstance().hasSubscriptionFilter(item))
        {
            // Saturation 0.25 keeps a quarter of the colour, and alpha 128 is about half of the
            // fully opaque 255; together they mark the show as filtered.
            colorMatrix.setSaturation(0.25f);
            vh.newActivityImage.setImageResource(R.drawable.circle_new_activity_unselected);
            vh.showImage.setImageAlpha(128);
            String contentDescription = application.getLocalizedPair("access_subscriptions_filter_on_button", "access_suffix_button").replace("#SHOW#", item.title);
            vh.filterButton.setContentDescription(contentDescription);
        }
        else
        {
            colorMatrix.setSaturation(1f);
            vh.newActivityImage.setImageResource(R.drawable.circle_new_activity);
            vh.showImage.setImageAlpha(255);
            String contentDescription = application.getLocalizedPair("access_subscriptions_filter_off_button", "access_suffix_button").replace("#SHOW#", item.title);
            vh.filterButton.setContentDescription(contentDescription);
        }
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        vh.showImage.setColorFilter(filter);

        vh.titleText.setText(item.title);
        // Stored for the click listener and refresh, which both read the show from the holder.
        vh.showItem = item;

        // Sets the marker at bind time; refresh keeps it current afterwards.
        if (this.application.showsFeed.hasShowNewEpisodes(item))
        {
            vh.newActivityImage.setVisibility(View.VISIBLE);
        }
        else
        {
            vh.newActivityImage.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder vh = null;
        // viewType is ignored and every row is a ShowFilterViewHolder, matching the single type
        // from getItemViewType.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_filter, parent, false);
            vh = new ShowFilterViewHolder(v);

        return vh;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        this.recyclerView = null;
    }

    @Override
    public int getItemViewType(int position)
    {
        return PageItemType.SHOW.getValue();
    }
    
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        if (holder instanceof ShowFilterViewHolder)
        {
            ShowFilterViewHolder vh = (ShowFilterViewHolder) holder;
            // Supplies the application and a Handler before refresh, which reads both.
            vh.application = (ListenMainApplication) MainApplication.instance;
            vh.handler = new Handler();
            // refresh removes and reposts this, which leaves one run pending.
            vh.handler.postDelayed(vh.updateRunnable, 1000);
            vh.refresh();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        if (holder instanceof ShowFilterViewHolder) {
            ShowFilterViewHolder vh = (ShowFilterViewHolder) holder;
            // Stops the one-second loop for an off-screen row and drops the references set on
            // attach.
            vh.application = null;
            vh.handler.removeCallbacks(vh.updateRunnable);
            vh.handler = null;
        }
    }

    @Override
    public void onCurrentListChanged(List<ShowItem> previousList, List<ShowItem> currentList)
    {
        // A delayed scroll is posted on every list change while attached, even when the list is the
        // same. It runs after one second.
        if (recyclerView == null)
        {
            return;
        }
        recyclerView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (recyclerView != null)
                {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    // Scrolls to the first show after the one-second delay.
                    manager.smoothScrollToPosition(recyclerView, null, 0);
                }
            }
        }, 1000);
    }

    public static final class ShowFilterViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * application and handler are null until the adapter attaches the row; the click listener
         * also uses application for its accessibility labels.
         */
        public ListenMainApplication application = null;
        public ShowItem showItem = null;
        public Handler handler = null;
        /**
         * Calls refresh, which posts this runnable again, so it repeats every second while the row
         * is attached.
         */
        public Runnable updateRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                refresh();
            }
        };

        public ImageView showImage;
        public ImageView newActivityImage;
        public TextView titleText;
        public FrameLayout filterButton;

        // Toggles the subscription filter for this show
        public View.OnClickListener onFilterClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ColorMatrix colorMatrix = new ColorMatrix();
                // Flips the stored filter state and redraws the row to match without waiting for a
                // rebind; tapping a filtered show removes its filter and restores full colour.
                if (SubscriptionsManagerOld.getInstance().hasSubscriptionFilter(showItem))
                {
                    SubscriptionsManagerOld.getInstance().removeSubscriptionFilter(showItem);
                    colorMatrix.setSaturation(1f);
                    newActivityImage.setImageResource(R.drawable.circle_new_activity);
                    showImage.setImageAlpha(255);
                    String contentDescription = application.getLocalizedPair("access_subscriptions_filter_off_button", "access_suffix_button").replace("#SHOW#", showItem.title);
                    filterButton.setContentDescription(contentDescription);
                }
                else
                {
                    SubscriptionsManagerOld.getInstance().addSubscriptionFilter(showItem);
                    colorMatrix.setSaturation(0.25f);
                    newActivityImage.setImageResource(R.drawable.circle_new_activity_unselected);
                    showImage.setImageAlpha(128);
                    String contentDescription = application.getLocalizedPair("access_subscriptions_filter_on_button", "access_suffix_button").replace("#SHOW#", showItem.title);
                    filterButton.setContentDescription(contentDescription);
                }
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                showImage.setColorFilter(filter);
            }
        };

        /**
         * Restarts the loop when the row view is attached and stops it on detach; it does nothing
         * while handler is null.
         */
        private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {
                if (handler != null)
                {
                    handler.removeCallbacks(updateRunnable);
                    // Removing first keeps one run pending.
                    handler.postDelayed(updateRunnable, 1000);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
                if (handler != null)
                {
                    handler.removeCallbacks(updateRunnable);
                }
            }
        };

        public ShowFilterViewHolder(View itemView)
        {
            super(itemView);
            // The listener is registered once per holder, and the filter click listener is set
            // once here rather than at bind, reading showItem only when tapped.
            itemView.addOnAttachStateChangeListener(attachListener);

            this.filterButton = itemView.findViewById(R.id.lytButton);
            this.filterButton.setOnClickListener(onFilterClickListener);
            this.showImage = itemView.findViewById(R.id.imgShow);
            this.newActivityImage = itemView.findViewById(R.id.imgNewActivity);
            this.titleText = itemView.findViewById(R.id.txtShow);
        }

        // Updates the new-episodes marker, then schedules itself again in a second
        public void refresh()
        {
            // Without a bound show the marker is left as it is, and the loop is still rescheduled
            // below.
            if (showItem != null)
            {
                if (application.showsFeed.hasShowNewEpisodes(showItem))
                {
                    this.newActivityImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    this.newActivityImage.setVisibility(View.GONE);
                }
            }
            // Reschedules while the row is attached to a window; the attach listener starts it
            // again when the row is attached.
            handler.removeCallbacks(updateRunnable);
            if (itemView.isAttachedToWindow())
            {
                handler.postDelayed(updateRunnable, 1000);
            }
        }
    }
}

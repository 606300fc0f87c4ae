/*
 * Binds a mixed page into one RecyclerView and picks each row's layout from its PageItem type
 * value. Audible rows show artwork, title, play or premium controls, progress and accessibility
 * labels. While attached, they re-run refresh every second through a Handler, so play state and
 * progress stay current. Subscription filter and subscription selection rows each hold a
 * horizontal nested RecyclerView; on every bind it is given the subscribed shows, sorted by newest
 * activity. Divider rows are inflated but not bound. The owner sets the click listeners on public
 * fields, and the clicked views carry the item in their tag.
 */
package adapter;

import android.view.ViewGroup;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.view.LayoutInflater;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.Sort;
import com.bratebex.listen.model.SubscriptionsManager;
import com.renvolia.framework.controller.MainApplication;

import analytics2.PageItemDiffCallback;
import analytics2.PlaybackProgressBinder;


import java.util.Collections;
import java.util.List;

import uk.co.freeradio.R;

public final class PageAdapter extends androidx.recyclerview.widget.ListAdapter<PageItem, RecyclerView.ViewHolder>
{
    /**
     * Cast from the framework singleton; the cast throws ClassCastException if that instance is of
     * another type.
     */
    public ListenMainApplication application = (ListenMainApplication) MainApplication.instance;

    /**
     * Read when rows are bound, so assign them before a list is submitted; on audible rows the
     * views they are set on carry an AudibleOnDemandItem tag, while the all button gets no tag
     * here.
     */
    public View.OnClickListener onOptionsClickListener;
    public View.OnClickListener onPlayClickListener;
    public View.OnClickListener onAllClickListener;

    public PageAdapter()
    {
        super(new PageItemDiffCallback());
    }

    @Override
    public int getItemViewType(int position)
    {
        // The type's integer value serves as the view type, and onCreateViewHolder matches it
        // against the same enum values.
        return getItem(position).type.getValue();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        PageItem item = getItem(position);
        // Only three types have a case; DIVIDER rows and any other type leave the holder
        // untouched.
        switch (item.type)
        {
            case AUDIBLE:
                AudibleViewHolder audibleViewHolder = (AudibleViewHolder) holder;
                // Stored so the holder's refresh can keep updating this row after binding.
                audibleViewHolder.audibleItem = item.audible;
                Glide.with(application).load(item.audible.getImageUrl()).transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(16))).apply(new RequestOptions()).into(audibleViewHolder.audibleImage);
                audibleViewHolder.titleText.setText(item.audible.title.trim());
                // Each tag comes from its own toAudibleOnDemandItem call, so listeners receive the
                // converted item rather than the AudibleItem.
                audibleViewHolder.playButton.setTag(item.audible.toAudibleOnDemandItem());
                audibleViewHolder.playButton.setOnClickListener(onPlayClickListener);
                // Same premium gating as AudibleViewHolder.refresh: non-premium users see the
                // premium icon instead of the play controls for premium-only items, so change both
                // places together.
                if (!application.isPremiumUser() && item.audible.isPremiumOnly) {
                    audibleViewHolder.playButton.setVisibility(View.GONE);
                    audibleViewHolder.playBackground.setVisibility(View.GONE);
                    audibleViewHolder.premiumIcon.setVisibility(View.VISIBLE);
                } else {
                    audibleViewHolder.playButton.setVisibility(View.VISIBLE);
                    audibleViewHolder.playBackground.setVisibility(View.VISIBLE);
                    audibleViewHolder.premiumIcon.setVisibility(View.GONE);
                    if (application.isPlayingAudible(item.audible))
                    {
                        audibleViewHolder.playButton.setImageResource(R.drawable.pause_small);
                    }
                    else
                    {
                        audibleViewHolder.playButton.setImageResource(R.drawable.play_small);
                    }
                }
                audibleViewHolder.premiumIcon.setTag(item.audible.toAudibleOnDemandItem());
                audibleViewHolder.premiumIcon.setOnClickListener(onPlayClickListener);
                PlaybackProgressBinder.bindProgress(audibleViewHolder.infoText, audibleViewHolder.progressBar, item.audible.toAudibleOnDemandItem());

                audibleViewHolder.buttonLayout.setOnClickListener(onOptionsClickListener);
                audibleViewHolder.buttonLayout.setTag(item.audible.toAudibleOnDemandItem());
                String contentDescription = application.getLocalizedPair("access_audibles_audible_button", "access_suffix_button").replace("#TITLE#", item.audible.title);
                audibleViewHolder.buttonLayout.setContentDescription(contentDescription);
                String accessLabel;
                // The label is chosen by the same isPlayingAudible check as the icon, so a screen
                // reader announces pause while this item plays and play otherwise; refresh updates
                // the icon later but not this label.
                if (application.isPlayingAudible(item.audible))
                {
                    accessLabel = application.getLocalizedString("access_audibles_pause_button").replace("#TITLE#", item.audible.title);
                } else {
                    accessLabel = application.getLocalizedString("access_audibles_play_button").replace("#TITLE#", item.audible.title);
                }
                audibleViewHolder.playButton.setContentDescription(accessLabel);
                break;

            case SUBSCRIPTION_FILTER:
                SubscriptionFilterViewHolder subscriptionFilterViewHolder = (SubscriptionFilterViewHolder) holder;
                subscriptionFilterViewHolder.allButton.setText(application.getLocalizedString("show_subscriptions_all"));
                subscriptionFilterViewHolder.allButton.setTextColor(application.getPrimaryColor());
                subscriptionFilterViewHolder.allButton.setOnClickListener(onAllClickListener);
                subscriptionFilterViewHolder.allButton.setContentDescription(application.getLocalizedPair("access_subscriptions_all_button", "access_suffix_button"));
                // The shows are fetched and sorted on every bind and then handed to the nested
                // ShowFilterAdapter, which diffs them with ShowItemDiffCallback; Collections.sort
                // reorders the returned list in place.
                List<ShowItem> subscribedShows = SubscriptionsManager.getInstance().getSubscribedShows(false);
                Collections.sort(subscribedShows, Sort.NEW_ACTIVITY.getComparator());
                subscriptionFilterViewHolder.adapter.submitList(subscribedShows);
                break;

            // Same as the filter case but feeds ShowSelectionAdapter. Both use the same row layout.
            case SUBSCRIPTION_SELECTION:
                    SubscriptionSelectionViewHolder subscriptionSelectionViewHolder = (SubscriptionSelectionViewHolder) holder;
                    subscriptionSelectionViewHolder.allButton.setText(application.getLocalizedString("show_subscriptions_all"));
                    subscriptionSelectionViewHolder.allButton.setTextColor(application.getPrimaryColor());
                    subscriptionSelectionViewHolder.allButton.setOnClickListener(onAllClickListener);
                    subscriptionSelectionViewHolder.allButton.setContentDescription(application.getLocalizedPair("access_subscriptions_all_button", "access_suffix_button"));
                    List<ShowItem> subscribedShows2 = SubscriptionsManager.getInstance().getSubscribedShows(false);
                    Collections.sort(subscribedShows2, Sort.NEW_ACTIVITY.getComparator());
                    subscriptionSelectionViewHolder.adapter.submitList(subscribedShows2);
                    break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder vh = null;
        // Maps each view type value back to a holder, and a value matching no branch returns null;
        // SUBSCRIPTION_FILTER and SUBSCRIPTION_SELECTION inflate the same layout and differ only
        // in holder class.
        if (viewType == PageItemType.AUDIBLE.getValue())
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_generic_audible, parent, false);
            vh = new AudibleViewHolder(v);
        }
        else if (viewType == PageItemType.DIVIDER.getValue())
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_divider, parent, false);
            vh = new PlaceholderHolder(v);
        }
        else if (viewType == PageItemType.SUBSCRIPTION_FILTER.getValue())
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subscription_filter, parent, false);
            vh = new SubscriptionFilterViewHolder(v);
        }
        else if (viewType == PageItemType.SUBSCRIPTION_SELECTION.getValue())
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subscription_filter, parent, false);
            vh = new SubscriptionSelectionViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        if (holder instanceof AudibleViewHolder)
        {
            AudibleViewHolder audibleViewHolder = (AudibleViewHolder) holder;
            // Attaching supplies the application and a new Handler on the calling thread's looper;
            // refresh reads both, so they are set before it is called.
            audibleViewHolder.application = (ListenMainApplication) MainApplication.instance;
            audibleViewHolder.handler = new Handler();
            // refresh below removes and reposts updateRunnable, so only one update is pending
            // after these lines.
            audibleViewHolder.handler.postDelayed(audibleViewHolder.updateRunnable, 1000);

            // The progress bar is tinted with the app's primary colour each time the row attaches.
            audibleViewHolder.progressBar.setProgressTintList(ColorStateList.valueOf(audibleViewHolder.application.getPrimaryColor()));

            audibleViewHolder.refresh();
        }
        else if (holder instanceof SubscriptionFilterViewHolder)
        {
            SubscriptionFilterViewHolder subscriptionFilterViewHolder = (SubscriptionFilterViewHolder) holder;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        if (holder instanceof AudibleViewHolder)
        {
            AudibleViewHolder audibleViewHolder = (AudibleViewHolder) holder;
            // With application cleared, refresh skips its updates; the callback is removed before
            // the handler is dropped, which stops the one-second loop for an off-screen row.
            audibleViewHolder.application = null;
            audibleViewHolder.handler.removeCallbacks(audibleViewHolder.updateRunnable);
            audibleViewHolder.handler = null;
        }
        else if (holder instanceof SubscriptionFilterViewHolder)
        {
            SubscriptionFilterViewHolder subscriptionFilterViewHolder = (SubscriptionFilterViewHolder) holder;
        }
    }

    public static final class AudibleViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Null while the row is detached and set in the adapter's onViewAttachedToWindow.
         */
        public ListenMainApplication application = null;
        public AudibleItem audibleItem = null;

        public Handler handler = null;
        /**
         * Each run calls refresh, which posts this runnable again, so the row updates about once a
         * second while it is attached.
         */
        public Runnable updateRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                refresh();
            }
        };

        public ImageView audibleImage;
        public View playBackground;
        public ImageView playButton;
        public ImageView premiumIcon;
        public TextView titleText;
        public TextView infoText;
        public ProgressBar progressBar;
        public FrameLayout buttonLayout;

        /**
         * Restarts the loop when the row view is attached and stops it on detach; it does nothing
         * while handler is null, which holds before the adapter's first attach and after its
         * detach.
         */
        private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {
                if (handler != null)
                {
                    handler.removeCallbacks(updateRunnable);
                    // Removing first keeps at most one run pending.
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

        public AudibleViewHolder(View itemView)
        {
            super(itemView);
            // The listener is registered once per holder and stays for the holder's whole life.
            itemView.addOnAttachStateChangeListener(attachListener);

            // Requires the row root to be a RelativeLayout; any other root throws
            // ClassCastException here.
            RelativeLayout l = (RelativeLayout) itemView;
            audibleImage = itemView.findViewById(R.id.imgAudible);
            playBackground = (View) itemView.findViewById(R.id.imgPlayBackground);
            playButton = itemView.findViewById(R.id.imgPlay);
            premiumIcon = itemView.findViewById(R.id.imgPremium);
            titleText = itemView.findViewById(R.id.txtTitle);
            TextView showText = itemView.findViewById(R.id.txtShow);
            infoText = itemView.findViewById(R.id.txtInfo);
            progressBar = itemView.findViewById(R.id.prgListen);
            buttonLayout = itemView.findViewById(R.id.lytButton);
        }

        // Updates play state and progress, then schedules itself again in a second
        public void refresh()
        {
            if (this.application != null && audibleItem != null)
            {
                // Mirrors the premium gating in onBindViewHolder.
                if (!this.application.isPremiumUser() && this.audibleItem.isPremiumOnly)
                {
                    this.playButton.setVisibility(View.GONE);
                    this.playBackground.setVisibility(View.GONE);
                    this.premiumIcon.setVisibility(View.VISIBLE);
                }
                else {
                    this.playButton.setVisibility(View.VISIBLE);
                    this.playBackground.setVisibility(View.VISIBLE);
                    this.premiumIcon.setVisibility(View.GONE);
                    if (this.application.isPlayingAudible(this.audibleItem)) {
                        this.playButton.setImageResource(R.drawable.pause_small);
                    } else {
                        this.playButton.setImageResource(R.drawable.play_small);
                    }
                }
                // Progress text and bar are bound again each second from a fresh conversion of the
                // stored item.
                PlaybackProgressBinder.bindProgress(infoText, progressBar, this.audibleItem.toAudibleOnDemandItem());
            }
            // Reschedules on every call while the row is attached to a window, whatever the guard
            // above decided; the attach listener starts it again when the row is attached.
            handler.removeCallbacks(updateRunnable);
            if (itemView.isAttachedToWindow())
            {
                handler.postDelayed(updateRunnable, 1000);
            }
        }
    }

    /**
     * Holds the horizontal strip of subscribed shows, which gets a ShowFilterAdapter created once
     * per holder, and the all button that the parent adapter binds.
     */
    public static final class SubscriptionFilterViewHolder extends RecyclerView.ViewHolder
    {
        public RecyclerView itemsRecycler;
        public LinearLayoutManager layoutManager;
        public ShowFilterAdapter adapter;
        public TextView allButton;

        public SubscriptionFilterViewHolder(View itemView)
        {
            super(itemView);

            itemsRecycler = itemView.findViewById(R.id.recItems);
            allButton = itemView.findViewById(R.id.btnAll);
            ListenMainApplication application = (ListenMainApplication) MainApplication.instance;

            // The manager is created vertical and then switched to horizontal, so the strip
            // scrolls sideways.
            this.layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            this.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.adapter = new ShowFilterAdapter();

            // Tells the nested RecyclerView that its size may change with the adapter's contents.
            itemsRecycler.setHasFixedSize(false);
            itemsRecycler.setLayoutManager(this.layoutManager);
            itemsRecycler.setAdapter(adapter);
        }
    }

    /**
     * Counterpart of SubscriptionFilterViewHolder that uses ShowSelectionAdapter for the strip.
     */
    public static final class SubscriptionSelectionViewHolder extends RecyclerView.ViewHolder
    {
        public RecyclerView itemsRecycler;
        public LinearLayoutManager layoutManager;
        public ShowSelectionAdapter adapter;
        public TextView allButton;

        public SubscriptionSelectionViewHolder(View itemView)
        {
            super(itemView);

            itemsRecycler = itemView.findViewById(R.id.recItems);
            allButton = itemView.findViewById(R.id.btnAll);
            ListenMainApplication application = (ListenMainApplication) MainApplication.instance;

            this.layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            this.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.adapter = new ShowSelectionAdapter();

            itemsRecycler.setHasFixedSize(false);
            itemsRecycler.setLayoutManager(this.layoutManager);
            itemsRecycler.setAdapter(adapter);
        }
    }
}

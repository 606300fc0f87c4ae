/*
 * Builds a vertical page from PageItems: titles, a sign-in button, show and podcast cards, nested
 * horizontal lists of highlighted shows or podcasts, video events and a horizontal list of video
 * events. The item type is the view type, onCreateViewHolder picks a layout and holder for it, and
 * onBindViewHolder fills the holder. Nested lists get a fresh child adapter on each bind. All
 * highlighted lists share one static horizontal offset: a scroll listener keeps it updated, and a
 * runnable reapplies it when a list is bound again. Video event holders start a delayed refresh
 * when attached to the window and cancel it when detached.
 */
package adapter;

import android.view.ViewGroup;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.view.LayoutInflater;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.view.SpeedLinearLayoutManager;

import java.util.ArrayList;

import uk.co.freeradio.R;

public final class PageItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // The first highlighted list bound scrolls itself in; later binds restore the shared offset
    public static boolean initialScrollPending = true;

    // Horizontal scroll offset shared by the highlighted lists
    public static int scrollOffset;
    /**
     * Each adapter has its own listener, but it writes the static offset, so every highlighted
     * list on every page feeds the same value.
     */
    public ScrollOffsetListener scrollListener = new ScrollOffsetListener();

    public ArrayList<PageItem> items;
    public ListenMainApplication app;

    /**
     * The listener is handed to show, highlighted show and podcast cards, and to the nested
     * highlighted adapters.
     */
    public View.OnClickListener showClickListener;
    public View.OnClickListener videoEventClickListener;
    /**
     * It is attached to the sign-in row's title text, not to its button view.
     */
    public View.OnClickListener signInClickListener;

    public PageItemAdapter(final ArrayList<PageItem> items) {
        this.items = items;
        app = (ListenMainApplication) ListenMainApplication.getInstance();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // The enum's numeric value is the view type, and onCreateViewHolder compares against the
        // same values.
        return items.get(position).type.getValue();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final PageItem item = items.get(position);

        // Each cast relies on onCreateViewHolder having built the holder for this same type.
        switch (item.type) {

            // Three title types share one holder. Only their inflated layouts differ, so binding
            // just sets the text.
            case TITLE, TITLE_LARGE, TITLE_NO_PADDING:
                TitleHolder rowHolder = (TitleHolder) holder;
                rowHolder.titleText.setText(item.title);
                break;

            case SIGN_IN_BUTTON:
                SignInViewHolder buttonHolder = (SignInViewHolder) holder;
                String buttonTitle = item.title;

                buttonHolder.card.setCardBackgroundColor(app.getBrandColor());
                // The title is trimmed before display. A null title would throw here.
                buttonHolder.titleText.setText(buttonTitle.trim());
                buttonHolder.titleText.setOnClickListener(signInClickListener);
                break;

            case SHOW:
                ShowViewHolder showHolder = (ShowViewHolder) holder;

                String showImageUrl = item.show.getImageUrl();
                // Both views load the image decoded at 800 by 450 pixels. When the URL is null,
                // both are cleared so a recycled card drops the previous show's picture.
                if (showImageUrl != null) {
                    Glide.with(app).load(showImageUrl)
                            .override(800, 450)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(showHolder.image);

                    Glide.with(app).load(showImageUrl)
                            .override(800, 450)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(showHolder.background);
                } else {
                    Glide.with(app).clear(showHolder.image);
                    Glide.with(app).clear(showHolder.background);
                }

                showHolder.titleText.setText(item.show.getTitle());

                // The shadow radius, offsets and colour come from resources on every bind.
                showHolder.titleText.setShadowLayer(app.getResources().getDimension(R.dimen.text_shadow_radius),
                        app.getResources().getDimension(R.dimen.text_shadow_dx),
                        app.getResources().getDimension(R.dimen.text_shadow_dy),
                        app.getResources().getColor(R.color.shadow_color));
                showHolder.button.setOnClickListener(showClickListener);
                showHolder.button.setTag(item);
                showHolder.background.setTransitionName(item.show.getTitle());
                // The premium badge shows for premium-only shows whatever the user's status.
                showHolder.premiumBadge.setVisibility(item.show.isPremiumOnly ? View.VISIBLE : View.GONE);

                String showContentDescription = app.getLocalizedPair("access_shows_show_button", "access_suffix_button");
                showContentDescription = showContentDescription.replace("#SHOW#", item.show.getTitle());

                showHolder.button.setContentDescription(showContentDescription);

                break;

            case SHOW_HIGHLIGHTED:
                HighlightedShowViewHolder highlightedShowHolder = (HighlightedShowViewHolder) holder;

                String highlightedShowImageUrl = item.show.getHighlightedImageUrl();
                if (highlightedShowImageUrl != null) {
                    // Highlighted images are requested at 600 by 600, a different size from plain
                    // show cards.
                    Glide.with(app).load(highlightedShowImageUrl)
                            .override(600, 600)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(highlightedShowHolder.image);

                    Glide.with(app).load(highlightedShowImageUrl)
                            .override(600, 600)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(highlightedShowHolder.background);
                } else {
                    Glide.with(app).clear(highlightedShowHolder.image);
                    Glide.with(app).clear(highlightedShowHolder.background);
                }

                highlightedShowHolder.titleText.setText(item.show.getTitle());
                highlightedShowHolder.descriptionText.setText(item.show.getDescription());

                // The line count is only known after layout, so the check is posted to run once
                // the text has been laid out. Titles over two lines are then capped at two.
                highlightedShowHolder.titleText.post(() -> {
                    if (highlightedShowHolder.titleText.getLineCount() > 2) {
                        highlightedShowHolder.titleText.setMaxLines(2);
                    }
                });

                highlightedShowHolder.button.setOnClickListener(showClickListener);
                highlightedShowHolder.button.setTag(item);
                highlightedShowHolder.background.setTransitionName(item.show.getTitle());
                // For a premium-only show, exactly one badge shows: the title badge for users who
                // are not premium, the plain badge for premium users. Both are hidden when the
                // show is not premium-only.
                highlightedShowHolder.premiumTitleBadge.setVisibility(item.show.isPremiumOnly && !app.isPremiumUser() ? View.VISIBLE : View.GONE);
                highlightedShowHolder.premiumBadge.setVisibility(item.show.isPremiumOnly && app.isPremiumUser() ? View.VISIBLE : View.GONE);

                String highlightedShowContentDescription = app.getLocalizedPair("access_shows_show_button", "access_suffix_button");
                highlightedShowContentDescription = highlightedShowContentDescription.replace("#SHOW#", item.show.getTitle());

                highlightedShowHolder.button.setContentDescription(highlightedShowContentDescription);

                break;

            case SHOW_HIGHLIGHTED_LIST, PODCAST_HIGHLIGHTED_LIST:
                HighlightedListViewHolder highlightedListHolder = (HighlightedListViewHolder) holder;

                // Setup runs on every bind. The holder reuses the same layout manager, which
                // belongs to this holder's list alone.
                highlightedListHolder.list.setHasFixedSize(true);
                highlightedListHolder.list.setNestedScrollingEnabled(false);
                highlightedListHolder.list.setLayoutManager(highlightedListHolder.layoutManager);
                // setOnScrollListener sets one listener rather than adding to a list, so rebinding
                // does not stack listeners.
                highlightedListHolder.list.setOnScrollListener(scrollListener);

                // A new child adapter is built on each bind from this item's highlighted items.
                // Its click listener is set before setAdapter so the first rows bind with it.
                final HighlightedItemsAdapter highlightedItemsAdapter = new HighlightedItemsAdapter(item.highlightedItems);
                highlightedItemsAdapter.clickListener = showClickListener;
                highlightedListHolder.list.setAdapter(highlightedItemsAdapter);

                // Only the first highlighted list bound in the process runs this branch, because
                // the flag is static. It jumps to item 1, then about 1000 ms later smooth-scrolls
                // back to item 0.
                if (initialScrollPending) {

                    highlightedListHolder.layoutManager.scrollToPosition(1);
                    initialScrollPending = false;
                    highlightedListHolder.list.postDelayed(new ResetScrollRunnable(highlightedListHolder), 1000);

                } else {

                    // Later binds restore the shared offset after the list has been laid out. For
                    // example, with an offset of 300 the posted runnable scrolls this list 300
                    // pixels to the right.
                    highlightedListHolder.list.post(new RestoreScrollRunnable(highlightedListHolder));

                }
                break;

            // Both podcast types use PodcastViewHolder and its highlighted image and title fields,
            // so plain podcasts show their highlighted artwork too.
            case PODCAST, PODCAST_HIGHLIGHTED:
                PodcastViewHolder podcastHolder = (PodcastViewHolder) holder;

                String podcastImageUrl = item.show.getHighlightedImageUrl();
                if (podcastImageUrl != null) {
                    Glide.with(app).load(podcastImageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(podcastHolder.image);

                    Glide.with(app).load(podcastImageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(podcastHolder.background);
                } else {
                    Glide.with(app).clear(podcastHolder.image);
                    Glide.with(app).clear(podcastHolder.background);
                }
                podcastHolder.titleText.setText(item.show.getHighlightedTitle());

                podcastHolder.button.setOnClickListener(showClickListener);
                podcastHolder.button.setTag(item);
                podcastHolder.background.setTransitionName(item.show.getTitle());

                String podcastContentDescription = app.getLocalizedPair("access_shows_show_button", "access_suffix_button");
                podcastContentDescription = podcastContentDescription.replace("#SHOW#", item.show.getTitle());

                podcastHolder.button.setContentDescription(podcastContentDescription);

                break;

            case VIDEO_EVENT_LIST:
                ItemListHolder itemListHolder = (ItemListHolder) holder;

                itemListHolder.itemList.setHasFixedSize(true);
                itemListHolder.itemList.setNestedScrollingEnabled(false);
                itemListHolder.itemList.setLayoutManager(itemListHolder.layoutManager);

                // OnDemandEventAdapter is used through the VideoEventAdapter type. As with
                // highlighted lists, a new one is built on each bind.
                VideoEventAdapter videoEventAdapter = new OnDemandEventAdapter(item.videoEventItems);
                videoEventAdapter.clickListener = videoEventClickListener;
                itemListHolder.itemList.setAdapter(videoEventAdapter);
                break;

            case VIDEO_EVENT:
                HomePageAdapter.VideoEventViewHolder videoEventViewHolder = (HomePageAdapter.VideoEventViewHolder) holder;
                VideoManager.getInstance().updateHeading(videoEventViewHolder.headingContainer, item.videoEventItem);

                Glide.with(app).load(item.videoEventItem.getImageHeroSmallUrl())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(videoEventViewHolder.eventImage);

                videoEventViewHolder.premiumImage.setVisibility(item.videoEventItem.isPremiumOnly ? View.VISIBLE : View.GONE);
                videoEventViewHolder.eventTitleText.setText(item.videoEventItem.getTitle());
                // The event is stored on the holder before refreshEventStatus runs here, and
                // before any refresh scheduled when the view attaches.
                videoEventViewHolder.videoEvent = item.videoEventItem;
                videoEventViewHolder.refreshEventStatus();
                // Each event's highlight colour tints the button card, and its container is tagged
                // with the event for the click listener.
                videoEventViewHolder.buttonCard.setCardBackgroundColor(item.videoEventItem.getHighlightColor());
                videoEventViewHolder.buttonContainer.setOnClickListener(videoEventClickListener);
                videoEventViewHolder.buttonContainer.setTag(item.videoEventItem);

                break;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // Each view type is matched in turn. Both podcast types inflate row_podcast, and both
        // highlighted list types inflate row_show_highlighted_list.
        if (viewType == PageItemType.TITLE.getValue()) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_title, parent, false);
            return new TitleHolder(itemView);
        } else if (viewType == PageItemType.TITLE_LARGE.getValue()) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_title_no_padding, parent, false);
            return new TitleHolder(itemView);
        } else if (viewType == PageItemType.TITLE_NO_PADDING.getValue()) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_title_no_bottom_padding, parent, false);
            return new TitleHolder(itemView);
        } else if (viewType == PageItemType.SIGN_IN_BUTTON.getValue()) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_sign_in, parent, false);
            return new SignInViewHolder(itemView);
        } else if (viewType == PageItemType.SHOW.getValue()) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show, parent, false);
            return new ShowViewHolder(itemView);
        } else if (viewType == PageItemType.SHOW_HIGHLIGHTED.getValue()) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_highlighted, parent, false);
            return new HighlightedShowViewHolder(itemView);
        } else if (viewType == PageItemType.SHOW_HIGHLIGHTED_LIST.getValue()) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_highlighted_list, parent, false);
            return new HighlightedListViewHolder(itemView);
        } else if (viewType == PageItemType.PODCAST.getValue()) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcast, parent, false);
            return new PodcastViewHolder(itemView);
        } else if (viewType ==PageItemType.PODCAST_HIGHLIGHTED.getValue()) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcast, parent, false);
            return new PodcastViewHolder(itemView);
        } else if (viewType == PageItemType.PODCAST_HIGHLIGHTED_LIST.getValue()) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_highlighted_list, parent, false);
            return new HighlightedListViewHolder(itemView);
        } else if (viewType == PageItemType.VIDEO_EVENT.getValue()) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_video_featured_event, parent, false);
            return new HomePageAdapter.VideoEventViewHolder(itemView);
        } else if (viewType == PageItemType.VIDEO_EVENT_LIST.getValue()) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_event_list, parent, false);
            return new ItemListHolder(itemView);
        }

        // Any view type not listed gets null, so items must only use these types.
        return null;
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {

        // A new Handler is created on each attach, and the refresh runnable is scheduled 10000 ms
        // later. The status is also refreshed at once so the row is current as it appears.
        if (holder instanceof HomePageAdapter.VideoEventViewHolder) {
            HomePageAdapter.VideoEventViewHolder videoEventViewHolder = (HomePageAdapter.VideoEventViewHolder) holder;
            videoEventViewHolder.refreshHandler = new Handler();
            videoEventViewHolder.refreshHandler.postDelayed(videoEventViewHolder.refreshRunnable, 10000);
            videoEventViewHolder.refreshEventStatus();
        }

    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {

        // Detaching cancels the pending refresh and drops the handler. This depends on an earlier
        // attach having created it, or refreshHandler would be null here.
        if (holder instanceof HomePageAdapter.VideoEventViewHolder) {
            HomePageAdapter.VideoEventViewHolder videoEventViewHolder = (HomePageAdapter.VideoEventViewHolder) holder;
            videoEventViewHolder.refreshHandler.removeCallbacks(videoEventViewHolder.refreshRunnable);
            videoEventViewHolder.refreshHandler = null;
        }

    }

    /**
     * Keeps a running total of horizontal scroll in the static offset.
     */
    public static final class ScrollOffsetListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            // Scrolling left gives a negative dx. For example, an offset of 50 with dx of -80
            // would reach -30, so it is clamped to 0.
            scrollOffset += dx;

            if (scrollOffset < 0) {
                scrollOffset = 0;
            }

        }
    }

    /**
     * Looks up the card's views once. The root must be a CardView for the cast to succeed.
     */
    public static final class ShowViewHolder extends RecyclerView.ViewHolder {

        public ImageView background;
        public ImageView image;
        public ImageView premiumBadge;
        public TextView titleText;
        public FrameLayout button;

        public ShowViewHolder(final View itemView) {
            super(itemView);

            final CardView card = (CardView) itemView;
            background = itemView.findViewById(R.id.imgShowBack);
            image = itemView.findViewById(R.id.imgShow);
            premiumBadge = itemView.findViewById(R.id.imgPremium);
            titleText = itemView.findViewById(R.id.txtTitle);
            button = itemView.findViewById(R.id.lytButton);
        }
    }

    public static final class SignInViewHolder extends RecyclerView.ViewHolder {

        /**
         * The card is kept because binding tints its background with the brand colour.
         */
        public CardView card;
        public TextView titleText;
        public FrameLayout button;

        public SignInViewHolder(final View itemView) {
            super(itemView);

            card = (CardView) itemView;
            titleText = itemView.findViewById(R.id.txtTitle);
            button = itemView.findViewById(R.id.lytButton);
        }
    }

    public static final class HighlightedShowViewHolder extends RecyclerView.ViewHolder {

        /**
         * The root view is kept alongside the child views looked up once from the layout.
         */
        public View root;
        public ImageView background;
        public ImageView image;
        public ImageView premiumBadge;
        public ImageView premiumTitleBadge;
        public TextView titleText;
        public TextView descriptionText;
        public FrameLayout button;

        public HighlightedShowViewHolder(final View itemView) {
            super(itemView);

            root = itemView;
            background = itemView.findViewById(R.id.imgShowBack);
            image = itemView.findViewById(R.id.imgShow);
            premiumBadge = itemView.findViewById(R.id.imgPremium);
            premiumTitleBadge = itemView.findViewById(R.id.imgPremiumTitle);
            titleText = itemView.findViewById(R.id.txtTitle);
            descriptionText = itemView.findViewById(R.id.txtDescription);
            button = itemView.findViewById(R.id.lytButton);
        }
    }

    public static final class HighlightedListViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView list;
        /**
         * Each holder builds its own horizontal SpeedLinearLayoutManager once. Binding reattaches
         * this same manager rather than creating a new one.
         */
        public SpeedLinearLayoutManager layoutManager;

        public HighlightedListViewHolder(final View itemView) {
            super(itemView);
            list = itemView.findViewById(R.id.recItems);

            final ListenMainApplication app = (ListenMainApplication) ListenMainApplication.getInstance();

            layoutManager = new SpeedLinearLayoutManager();
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
    }

    /**
     * Serves both podcast types. The root must be a CardView for the cast to succeed.
     */
    public static final class PodcastViewHolder extends RecyclerView.ViewHolder {

        public ImageView background;
        public ImageView image;
        public TextView titleText;
        public FrameLayout button;

        public PodcastViewHolder(final View itemView) {
            super(itemView);

            final CardView card = (CardView) itemView;
            background = itemView.findViewById(R.id.imgShowBack);
            image = itemView.findViewById(R.id.imgShow);
            titleText = itemView.findViewById(R.id.txtTitle);
            button = itemView.findViewById(R.id.lytButton);
        }

    }

}

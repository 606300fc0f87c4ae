/*
 * Drives a RecyclerView of mixed rows for a show's detail page: artwork, a description with share
 * and subscribe controls, titles, episode rows, sign-in and load-more cards, a horizontal season
 * picker and spacers. Each PageItem's type value doubles as the view type, so onCreateViewHolder
 * inflates a layout for that type and onBindViewHolder casts the holder back by the same type.
 * Clicks go to listener fields that the owner assigns, and the row's data is placed in the view
 * tag for those listeners to read. Episode rows redraw their play state and progress once a second
 * through a Handler that is created when the row attaches and dropped when it detaches.
 */
package adapter;

import android.view.ViewGroup;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.view.LayoutInflater;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.PlaybackProgressBinder;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.SubscriptionsManager;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;

import uk.co.freeradio.R;

/**
 * Holds the page's rows in items and, on each bind, reads app-wide state from the shared
 * application instance: login, premium status, playback, colours and localized strings.
 */
public final class AudiblesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, read by index on every call and kept as the caller's own reference, so a
     * change to it needs the matching RecyclerView notify call before the view shows it.
     */
    public ArrayList<PageItem> items;
    /**
     * Taken from MainApplication.instance at construction, so the application must already be a
     * ListenMainApplication by then, or the cast throws.
     */
    public ListenMainApplication app;

    /**
     * Replaced by a fresh manager each time a season tab binds, so it always refers to the most
     * recently bound one.
     */
    public LinearLayoutManager layoutManager;
    /**
     * Handed to each SeasonsAdapter that is built in onBindViewHolder.
     */
    public View.OnClickListener seasonClickListener;
    /**
     * Copied into each new SeasonsAdapter at bind time, so a change appears only after the season
     * row is bound again.
     */
    public int selectedSeason = 0;
    /**
     * When true, episode rows whose number is above zero get a prefix; for example, number 3 with
     * the title " Pilot " shows as "3. Pilot".
     */
    public boolean showEpisodeNumbers = false;
    /**
     * Listener fields are read at bind time and set on the views then, so a listener assigned
     * later reaches only the rows bound after that.
     */
    public View.OnClickListener playClickListener;
    public View.OnClickListener buttonClickListener;
    public View.OnClickListener signInClickListener;
    public View.OnClickListener shareClickListener;
    public View.OnClickListener subscribeClickListener;
    public View.OnClickListener loadMoreClickListener;

    public AudiblesAdapter(ArrayList<PageItem> items) {
        this.items = items;
        app = (ListenMainApplication) MainApplication.instance;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int i) {
        return items.get(i).type.getValue();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Each case casts to the holder class that onCreateViewHolder made for the same type.
        // Holders are reused, so every view whose state differs between rows is set on each bind.
        final PageItem item = items.get(i);
        switch (item.type) {
            case IMAGE:
                // Audible detail item
                // "Image"
                final ImageHolder imgHolder = (ImageHolder) viewHolder;
                // Image
                if (item.show.getImageUrl() != null && item.show.getImageUrl().startsWith("http")) {
                    // Only URLs beginning with "http" are loaded, scaled to 1600 by 900 with a
                    // cross-fade. Anything else, including null, clears the view so that a reused
                    // holder does not keep an earlier image.
                    Glide.with(app).load(item.show.getImageUrl()).override(1600, 900).transition(DrawableTransitionOptions.withCrossFade()).into(imgHolder.image);
                } else {
                    Glide.with(app).clear(imgHolder.image);
                }
                // Premium badge
                imgHolder.premiumBadge.setVisibility(item.show.isPremiumOnly ? View.VISIBLE : View.GONE);
                // Access string
                imgHolder.image.setContentDescription(item.show.title);
                break;
            case DESCRIPTION:
                // Audible detail item
                // "Description"
                DescriptionHolder descHolder = (DescriptionHolder) viewHolder;
                // Share button
                descHolder.shareButton.setOnClickListener(shareClickListener);
                // The screen-reader label comes from the share key paired with the button suffix
                // key.
                String shareAccessString = app.getLocalizedPair("access_share", "access_suffix_button");
                descHolder.shareButton.setContentDescription(shareAccessString);
                // Subscription button
                if (app.isLoginAvailable()) {
                    // Subscription
                    descHolder.subscriptionLayout.setVisibility(View.VISIBLE);
                    // Both label texts are set every time, since only one of the two buttons is
                    // shown below.
                    descHolder.subscribeText.setText(app.getLocalizedString("show_subscribe"));
                    descHolder.subscribedText.setText(app.getLocalizedString("show_subscribed"));
                    // The subscribed state decides which of the two buttons is visible, and each
                    // branch hides the other. The visible button carries the show as its tag, so
                    // subscribeClickListener can read which show was pressed.
                    if (SubscriptionsManager.getInstance().hasSubscription(item.show)) {
                        // Subscribed label
                        descHolder.subscribedButton.setOnClickListener(subscribeClickListener);
                        descHolder.subscribedButton.setVisibility(View.VISIBLE);
                        descHolder.subscribedButton.setTag(item.show);
                        String subscribedAccessString = app.getLocalizedPair("access_unsubscribe_button", "access_suffix_button");
                        descHolder.subscribedButton.setContentDescription(subscribedAccessString);
                        descHolder.subscribeButton.setVisibility(View.GONE);
                    } else {
                        // Subscribe button
                        descHolder.subscribeButton.setOnClickListener(subscribeClickListener);
                        descHolder.subscribeButton.setVisibility(View.VISIBLE);
                        descHolder.subscribeButton.setTag(item.show);
                        // Tints the button background with the primary colour; SRC_IN keeps the
                        // drawable's shape and replaces its colour.
                        descHolder.subscribeButton.getBackground().setColorFilter(app.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
                        String subscribeAccessString = app.getLocalizedPair("access_subscribe_button", "access_suffix_button");
                        descHolder.subscribeButton.setContentDescription(subscribeAccessString);
                        descHolder.subscribedButton.setVisibility(View.GONE);
                    }
                } else {
                    // No subscription
                    descHolder.subscriptionLayout.setVisibility(View.GONE);
                }
                // Description text
                descHolder.descriptionText.setText(item.show.getDescription());
                break;
            case TITLE:
            case TITLE_NO_PADDING:
                // Audible detail item
                // "Title"
                TitleHolder titleHolder = (TitleHolder) viewHolder;
                // Title text
                titleHolder.titleText.setText(item.title.trim());
                break;
            case AUDIBLE:
                // Generic audible item
                AudibleHolder audibleHolder = (AudibleHolder) viewHolder;
                // Stored so that the holder's once-a-second updateProgress knows which episode to
                // draw.
                audibleHolder.audible = item.audible;
                // Image
                audibleHolder.artwork.setVisibility(View.GONE);
                // Title
                if (showEpisodeNumbers && item.audible.podcastEpisode.podcastEpisodeNumber > 0) {
                    // [#] [Title]
                    audibleHolder.titleText.setText(item.audible.podcastEpisode.podcastEpisodeNumber + ". " + item.audible.title.trim());
                } else {
                    // [Title]
                    audibleHolder.titleText.setText(item.audible.title.trim());
                }
                // Play icon click
                audibleHolder.playIcon.setTag(item.audible.toAudibleOnDemandItem());
                // The play icon's tag is an on-demand item converted from the episode, and
                // playClickListener reads it. The premium icon and the button below each get their
                // own conversion.
                audibleHolder.playIcon.setOnClickListener(playClickListener);

                AppLog.debug("STATE " + item.audible.title+": "+app.isPlayingAudible(item.audible));
                // Non-premium users on premium-only episodes see the premium icon in place of the
                // play controls. AudibleHolder.updateProgress applies the same rule every second,
                // so the two must stay in step.
                if (!app.isPremiumUser() && item.audible.isPremiumOnly) {
                    // Premium only
                    audibleHolder.playIcon.setVisibility(View.GONE);
                    audibleHolder.playBackground.setVisibility(View.GONE);
                    audibleHolder.premiumIcon.setVisibility(View.VISIBLE);
                } else {
                    audibleHolder.playIcon.setVisibility(View.VISIBLE);
                    audibleHolder.playBackground.setVisibility(View.VISIBLE);
                    audibleHolder.premiumIcon.setVisibility(View.GONE);
                    // Shows the pause icon while this episode is playing and the play icon
                    // otherwise.
                    if (app.isPlayingAudible(item.audible)) {
                        audibleHolder.playIcon.setImageResource(R.drawable.pause_small);
                    } else {
                        audibleHolder.playIcon.setImageResource(R.drawable.play_small);
                    }
                }
                // The premium icon shares playClickListener and gets the same kind of tag, so one
                // listener receives taps on either icon.
                audibleHolder.premiumIcon.setTag(item.audible.toAudibleOnDemandItem());
                audibleHolder.premiumIcon.setOnClickListener(playClickListener);
                // Info
                PlaybackProgressBinder.bindProgress(audibleHolder.infoText, audibleHolder.progressBar, item.audible.toAudibleOnDemandItem());
                // Button click
                audibleHolder.buttonLayout.setOnClickListener(buttonClickListener);
                audibleHolder.buttonLayout.setTag(item.audible.toAudibleOnDemandItem());
                // The #TITLE# placeholder in the localized label is replaced by the episode title;
                // a title of Pilot puts Pilot where #TITLE# stood.
                String accessString = app.getLocalizedPair("access_audibles_audible_button", "access_suffix_button")
                        .replace("#TITLE#", item.audible.title);
                audibleHolder.buttonLayout.setContentDescription(accessString);
                // Play icon access
                if (app.isPlayingAudible(item.audible)) {
                    // The label follows the play state chosen above, and both icons get it
                    // whichever one is visible. updateProgress does not touch these labels, so
                    // they stay as they were at the last bind.
                    String playPauseAccessString = app.getLocalizedString("access_audibles_pause_button")
                            .replace("#TITLE#", item.audible.title);
                    audibleHolder.playIcon.setContentDescription(playPauseAccessString);
                    audibleHolder.premiumIcon.setContentDescription(playPauseAccessString);
                } else {
                    String playPauseAccessString = app.getLocalizedString("access_audibles_play_button")
                            .replace("#TITLE#", item.audible.title);
                    audibleHolder.playIcon.setContentDescription(playPauseAccessString);
                    audibleHolder.premiumIcon.setContentDescription(playPauseAccessString);
                }
                break;
            case SIGN_IN_BUTTON:
                // "Sign in"
                CardButtonHolder signButton = (CardButtonHolder) viewHolder;
                String signText = item.title;
                // The card takes the brand colour, and the click listener goes on the text view,
                // not on the card.
                signButton.card.setCardBackgroundColor(app.getBrandColor());
                signButton.titleText.setText(signText.trim());
                signButton.titleText.setOnClickListener(signInClickListener);
                break;
            case LOAD_MORE_BUTTON:
                // "Load more"
                CardButtonHolder loadButton = (CardButtonHolder) viewHolder;
                String loadText = item.title;
                loadButton.card.setCardBackgroundColor(app.getBrandColor());
                loadButton.titleText.setText(loadText.trim());
                loadButton.titleText.setOnClickListener(loadMoreClickListener);
                break;
            case SEASONS_TAB:
                // "Season selector"
                SeasonsTabHolder seasonsTabHolder = (SeasonsTabHolder) viewHolder;
                AppLog.debug("AUD setSeasonsTab()");
                // Nested scrolling is turned off so the inner list does not join the outer list's
                // scroll gestures. Without fixed size, the inner list's size follows its content.
                seasonsTabHolder.seasonsList.setHasFixedSize(false);
                seasonsTabHolder.seasonsList.setNestedScrollingEnabled(false);
                // A new manager and a new adapter are made on every bind of this row, so nothing
                // from an earlier bind carries over.
                layoutManager = new LinearLayoutManager(seasonsTabHolder.itemView.getContext(), LinearLayoutManager.VERTICAL, false);
                // The manager is built VERTICAL, then switched to horizontal here, because 0 is
                // LinearLayoutManager.HORIZONTAL.
                layoutManager.setOrientation(0);
                seasonsTabHolder.seasonsList.setLayoutManager(layoutManager);

                // selectedSeason is given to the new adapter before setAdapter, so the adapter has
                // it when it first lays out.
                SeasonsAdapter seasonsAdapter = new SeasonsAdapter(item.seasonNumbers, seasonClickListener);
                seasonsAdapter.selectedSeason = selectedSeason;
                seasonsTabHolder.seasonsList.setAdapter(seasonsAdapter);
                break;
            // Divider rows have no data, so they need no binding.
            default:
                break;
        }
    }

    @SuppressWarnings("RedundantCast")
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeId) {
        // Compares the view type against each PageItemType in turn. TITLE and TITLE_NO_PADDING
        // share TitleHolder with different layouts, and both divider types share the data-less
        // DividerHolder.
        if (viewTypeId == PageItemType.IMAGE.getValue()) {
            // The view is inflated with attachToRoot false because RecyclerView adds the row to
            // the parent itself.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_image, parent, false);
            return new ImageHolder((View) view);
        } else if (viewTypeId == PageItemType.DESCRIPTION.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_description, parent, false);
            return new DescriptionHolder((View) view);
        } else if (viewTypeId == PageItemType.SIGN_IN_BUTTON.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_sign_in, parent, false);
            // Sign-in and load-more rows share CardButtonHolder, whose constructor casts the root
            // to CardView, so both layouts need a CardView root.
            return  new CardButtonHolder((View) view);
        } else if (viewTypeId == PageItemType.SEASONS_TAB.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_season_tab, parent, false);
            return new SeasonsTabHolder((View) view);
        } else if (viewTypeId == PageItemType.AUDIBLE.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_generic_audible, parent, false);
            return new AudibleHolder((View) view);
        } else if (viewTypeId == PageItemType.TITLE.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_title, parent, false);
            return new TitleHolder((View) view);
        } else if (viewTypeId == PageItemType.TITLE_NO_PADDING.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_title_no_padding, parent, false);
            return new TitleHolder((View) view);
        } else if (viewTypeId == PageItemType.DIVIDER.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_padding_16dp, parent, false);
            return new DividerHolder((View) view);
        } else if (viewTypeId == PageItemType.LARGE_DIVIDER.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_divider, parent, false);
            return new DividerHolder((View) view);
        } else if (viewTypeId == PageItemType.LOAD_MORE_BUTTON.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_load_more, parent, false);
            return new CardButtonHolder((View) view);
        }
        return null;
    }

    /**
     * Each time an episode row comes on screen, it gets the application, a new Handler on the
     * calling thread's looper and a first tick due in one second. updateProgress then draws at
     * once and replaces that pending tick with its own.
     */
    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof AudibleHolder) {
            AudibleHolder holder = (AudibleHolder) viewHolder;
            holder.app = (ListenMainApplication) MainApplication.instance;
            holder.handler = new Handler();
            holder.handler.postDelayed(holder.ticker, 1000);

            // Tints the progress bar with the primary colour each time the row is attached.
            holder.progressBar.setProgressTintList(ColorStateList.valueOf(holder.app.getPrimaryColor()));
            holder.updateProgress();
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof AudibleHolder) {
            AudibleHolder holder = (AudibleHolder) viewHolder;
            holder.app = null;
            // Callbacks are removed while the handler is still referenced; once it is set to null,
            // a queued tick could no longer be cancelled.
            holder.handler.removeCallbacks(holder.ticker);
            holder.handler = null;
        }

    }

    /**
     * Holds the artwork view and the badge that bind shows only for premium-only shows.
     */
    public static final class ImageHolder extends RecyclerView.ViewHolder {

        // Image view
        public ImageView image;
        // Premium badge
        public ImageView premiumBadge;

        public ImageHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.imgShow);
            premiumBadge = (ImageView) v.findViewById(R.id.imgPremium);
        }

    }

    /**
     * Looks up the description row's views once. Bind shows one of the two subscription buttons
     * and hides subscriptionLayout when login is unavailable.
     */
    public static final class DescriptionHolder extends RecyclerView.ViewHolder {

        // Text view
        public TextView descriptionText;
        // Share button
        public FrameLayout shareButton;
        // Subscription layout
        public FrameLayout subscriptionLayout;
        // Subscribe items
        public RelativeLayout subscribeButton;
        public TextView subscribeText;
        // Subscribed items
        public RelativeLayout subscribedButton;
        public TextView subscribedText;

        public DescriptionHolder(View v) {
            super(v);
            // Share button
            shareButton = (FrameLayout) v.findViewById(R.id.btnShare);
            // Subscription layout
            subscriptionLayout = (FrameLayout) v.findViewById(R.id.lytSubscription);
            // Subscribe items
            subscribeButton = (RelativeLayout) v.findViewById(R.id.btnSubscribe);
            subscribedButton = (RelativeLayout) v.findViewById(R.id.btnSubscribed);
            subscribeText = (TextView) v.findViewById(R.id.txtSubscribe);
            subscribedText = (TextView) v.findViewById(R.id.txtSubscribed);
            // Text view
            descriptionText = (TextView) v.findViewById(R.id.txtShowDescription);
        }

    }

    /**
     * The inflated root is itself the card, which is cast to CardView.
     */
    public static final class CardButtonHolder extends RecyclerView.ViewHolder {

        // Card view
        public CardView card;
        // Text view
        public TextView titleText;
        // Button
        public FrameLayout buttonLayout;

        public CardButtonHolder(View v) {
            super(v);

            // Card view
            card = (CardView) v;

            // Title view
            titleText = (TextView) v.findViewById(R.id.txtTitle);

            // Button
            buttonLayout = (FrameLayout) v.findViewById(R.id.lytButton);
        }
    }

    /**
     * Wraps the nested RecyclerView that lists season numbers.
     */
    public static final class SeasonsTabHolder extends RecyclerView.ViewHolder {
        // Seasons
        public RecyclerView seasonsList;

        public SeasonsTabHolder(View v) {
            super(v);
            seasonsList = (RecyclerView) v.findViewById(R.id.recSeasons);
        }

    }

    public static final class TitleHolder extends RecyclerView.ViewHolder {

        // Text view
        public TextView titleText;

        public TitleHolder(View v) {
            super(v);
            // Title view
            titleText = (TextView) v.findViewById(R.id.txtTitle);
        }
    }

    /**
     * Episode row that keeps itself current. The adapter sets audible on bind and sets app and
     * handler on attach, and ticker then calls updateProgress once a second until the row
     * detaches.
     */
    public static final class AudibleHolder extends RecyclerView.ViewHolder {

        // Artwork
        public ImageView artwork;
        // Play icon
        public View playBackground;
        public ImageView playIcon;
        public ImageView premiumIcon;
        // Title
        public TextView titleText;
        public TextView infoText;
        // Button
        public FrameLayout buttonLayout;
        // Progress bar
        public ProgressBar progressBar;

        /**
         * Null while the row is detached; updateProgress skips redrawing until both app and
         * audible are set.
         */
        public ListenMainApplication app = null;
        public AudibleItem audible = null;
        /**
         * Created again on each adapter attach and set to null on detach.
         */
        public Handler handler = null;
        /**
         * Each run calls updateProgress, which posts this runnable again, so it loops in
         * one-second steps.
         */
        public Runnable ticker = new Runnable() {
            @Override
            public final void run() {
                updateProgress();
            }
        };

        /**
         * Handles window attach and detach as the view itself sees them. On attach it drops any
         * queued tick and schedules one a second later; on detach it cancels ticks. Both do
         * nothing until a handler is set.
         */
        private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (handler != null) {
                    handler.removeCallbacks(ticker);
                    handler.postDelayed(ticker, 1000);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (handler != null) {
                    handler.removeCallbacks(ticker);
                }
            }
        };

        public AudibleHolder(View v) {
            super(v);
            // Registered once here, so the listener stays for the holder's whole lifetime across
            // binds.
            v.addOnAttachStateChangeListener(attachListener);
            RelativeLayout root = (RelativeLayout) v;
            artwork = (ImageView) v.findViewById(R.id.imgAudible);
            playBackground = v.findViewById(R.id.imgPlayBackground);
            playIcon = (ImageView) v.findViewById(R.id.imgPlay);
            premiumIcon = (ImageView) v.findViewById(R.id.imgPremium);
            titleText = (TextView) v.findViewById(R.id.txtTitle);
            TextView showText = (TextView) v.findViewById(R.id.txtShow);
            infoText = (TextView) v.findViewById(R.id.txtInfo);
            progressBar = (ProgressBar) v.findViewById(R.id.prgListen);
            buttonLayout = (FrameLayout) v.findViewById(R.id.lytButton);
        }

        /**
         * Repeats bind's premium and play-state rule with current values and then rebinds the info
         * text and progress bar, so a change in premium status or playback shows within about a
         * second.
         */
        public final void updateProgress() {
            if (this.app != null && this.audible != null) {
                if (!app.isPremiumUser() && this.audible.isPremiumOnly) {
                    playIcon.setVisibility(View.GONE);
                    playBackground.setVisibility(View.GONE);
                    premiumIcon.setVisibility(View.VISIBLE);
                } else {
                    playIcon.setVisibility(View.VISIBLE);
                    playBackground.setVisibility(View.VISIBLE);
                    premiumIcon.setVisibility(View.GONE);
                    if (app.isPlayingAudible(this.audible)) {
                        playIcon.setImageResource(R.drawable.pause_small);
                    } else {
                        playIcon.setImageResource(R.drawable.play_small);
                    }
                }
                // Each tick builds a fresh on-demand item from the episode for the progress
                // binder.
                PlaybackProgressBinder.bindProgress(this.infoText, this.progressBar, this.audible.toAudibleOnDemandItem());
            }
            // Reposts on every call while the row is attached to a window, replacing the post
            // made on attach; the attach listener starts it again when the row is attached.
            this.handler.removeCallbacks(this.ticker);
            if (itemView.isAttachedToWindow()) {
                this.handler.postDelayed(this.ticker, 1000);
            }
        }

    }

    /**
     * Spacer row with nothing to bind.
     */
    public static final class DividerHolder extends RecyclerView.ViewHolder {
        public DividerHolder(View view) {
            super(view);
        }
    }

}

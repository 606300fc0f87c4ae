/*
 * Feeds a single vertical list of mixed home-page rows from a shared list of page items. Each
 * item's type picks a layout and holder in onCreateViewHolder, and onBindViewHolder fills that
 * holder from the item, the application object and click listeners the owner assigns to public
 * fields. Some rows hold nested horizontal lists with their own adapters, and these share one
 * scroll listener that asks the hosting fragment to refresh after a user drag settles. Video event
 * rows refresh their status on a ten-second timer that runs only while the row is attached to the
 * window. Ad rows keep a loaded ad view between binds and stay hidden until the ad arrives.
 */
package adapter;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.OnScrollListener;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.PremiumInfoItem;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.view.SpeedLinearLayoutManager;
import com.google.android.gms.internal.ads.AppLog;
import com.welredor.android.ads.WelredorAdManagerAdRequestBuilder;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;

import android.view.LayoutInflater;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import p4.CarouselDecoration;
import app.ui.HomeBaseFragment;

import uk.co.freeradio.R;

/**
 * One holder class per row layout; a holder is reused for any item whose type maps to the same
 * view type, so every bind branch overwrites what the previous item left behind.
 */
public final class HomePageAdapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * Passed to ListeningManager.getAudibles when the continue-listening row is bound.
     */
    public int defaultSpanCount = 4;

    /**
     * Kept by reference, not copied, so the owner's later changes to this list show up here only
     * after a matching notify call; position indexes it directly.
     */
    public ArrayList<PageItem> items = null;
    /**
     * Taken from the application singleton at construction and used as the context for Glide, ad
     * views and localized strings.
     */
    public ListenMainApplication app = null;
    /**
     * Click listeners are read when a row is bound, or for the continue-listening row when its
     * holder is built, so they must be set before the list first lays out; a later change reaches
     * only rows bound or built after it.
     */
    public View.OnClickListener stationListener = null;
    public View.OnClickListener playlistListener = null;
    public View.OnClickListener messageStationListener = null;
    public View.OnClickListener titleClickListener = null;
    public View.OnClickListener moreStationsListener = null;
    public View.OnClickListener promoButtonListener = null;
    public View.OnClickListener promoClickListener = null;
    public View.OnClickListener premiumListener = null;
    public View.OnClickListener showsListener = null;
    public View.OnClickListener showClickListener = null;
    public View.OnClickListener videoClickListener = null;
    public View.OnClickListener audibleTagListener = null;
    public View.OnClickListener viewAllListener = null;
    public View.OnClickListener continueListeningListener = null;

    /**
     * Only used as a marker here: the scroll listener casts it to
     * HomeBaseFragment.HomeItemListener, so any value assigned must be that type or the cast
     * throws when a drag settles.
     */
    public interface PageScrollListener {
    }

    /**
     * Set and cleared by the attach and detach callbacks; nudgePromoList relies on it being
     * non-null.
     */
    public RecyclerView recyclerView = null;
    public PageScrollListener pageScrollListener = null;

    /**
     * True from the moment a user starts dragging a nested list until it next goes idle, so a
     * fling after a drag still counts once it stops.
     */
    public boolean isDragging = false;
    /**
     * Running total of horizontal scroll across every nested list sharing this listener, clamped
     * at zero.
     */
    public int scrollOffset = 0;

    /**
     * One listener instance is attached to the nested show list and the promo carousel, so all of
     * them share isDragging and scrollOffset.
     */
    public OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only a user drag sets the flag; programmatic scrolls such as smoothScrollToPosition
            // go from settling to idle without dragging and therefore never reach the refresh
            // below.
            if (!isDragging && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                isDragging = true;
            }
            // Fires once per gesture: drag, optional settling, then idle clears the flag and runs
            // the refresh.
            if (isDragging && newState == RecyclerView.SCROLL_STATE_IDLE) {
                isDragging = false;
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstPos = manager.findFirstVisibleItemPosition();
                // The refresh goes through the listener's fragment field, so nothing is scheduled
                // when no listener was assigned.
                if (pageScrollListener != null) {
                    ((HomeBaseFragment.HomeItemListener) pageScrollListener).fragment.scheduleRefresh();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Adds dx and floors the result at zero, for example an offset of 20 with dx of -30
            // gives -10 and is reset to 0.
            scrollOffset += dx;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        }
    };

    /**
     * Caches the application singleton cast to ListenMainApplication; every bind path that touches
     * app depends on that cast succeeding.
     */
    public HomePageAdapter(ArrayList<PageItem> items) {
        super();
        this.items = items;
        this.app = (ListenMainApplication) ListenMainApplication.instance;
    }

    /**
     * Keeps the list this adapter is attached to, which nudgePromoList needs for holder lookups.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        this.recyclerView = view;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView view) {
        this.recyclerView = null;
    }

    /**
     * Ids equal positions, so an id says nothing about which item sits there once items move.
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * The view type is the integer value of the item's PageItemType, which onCreateViewHolder
     * compares against the same values.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.getValue();
    }

    /**
     * Each branch inflates a layout without attaching it to the parent, letting the RecyclerView
     * add it itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Several types share a holder class with different layouts, such as both title types,
        // both ad types, and the message-station, playlist and shows cards.
        if (viewType == PageItemType.LISTEN_LIVE.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_listen_live, parent, false);
            return new ListenLiveViewHolder(v);
        } else if (viewType == PageItemType.TITLE.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_title, parent, false);
            return new TitleViewHolder(v);
        } else if (viewType == PageItemType.TITLE_NO_PADDING.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_title_no_bottom_padding, parent, false);
            return new TitleViewHolder(v);
        } else if (viewType == PageItemType.STATION.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_station, parent, false);
            return new NowPlayingViewHolder(v);
        } else if (viewType == PageItemType.MESSAGE_STATION.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_message_station, parent, false);
            return new CardViewHolder(v);
        } else if (viewType == PageItemType.PLAYLIST.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_playlist, parent, false);
            return new CardViewHolder(v);
        } else if (viewType == PageItemType.AD.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ad_list_banner, parent, false);
            return new AdViewHolder(v);
        } else if (viewType == PageItemType.AD_NO_BLOCKS.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ad_list_banner_no_blocks, parent, false);
            return new AdViewHolder(v);
        } else if (viewType == PageItemType.PROMO_AUDIO.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_promo_audio, parent, false);
            return new PromoAudioViewHolder(v);
        } else if (viewType == PageItemType.PROMO_GENERIC.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_promo_generic, parent, false);
            return new PromoGenericViewHolder(v);
        } else if (viewType == PageItemType.PROMO_TOP.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_promo_top, parent, false);
            return new PromoTopViewHolder(v);
        } else if (viewType == PageItemType.PROMO_PREMIUM.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_promo_premium, parent, false);
            return new PromoPremiumViewHolder(v);
        } else if (viewType == PageItemType.PODCAST_HIGHLIGHTED.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcast, parent, false);
            return new PodcastViewHolder(v);
        } else if (viewType == PageItemType.PODCAST_HIGHLIGHTED_LIST.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_highlighted_list, parent, false);
            return new ShowListViewHolder(v);
        } else if (viewType == PageItemType.LARGE_DIVIDER.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_divider_large, parent, false);
            return new DividerViewHolder(v);
        } else if (viewType == PageItemType.PROMO_TOP_LIST.getValue()) {
            // Reuses the highlighted show list layout but with a holder that adds snapping and a
            // carousel decoration.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_highlighted_list, parent, false);
            return new PromoTopListViewHolder(v);
        } else if (viewType == PageItemType.SHOWS.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_shows, parent, false);
            return new CardViewHolder(v);
        } else if (viewType == PageItemType.CONTINUE_LISTENING.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_continue_listening_list, parent, false);
            return new ContinueListeningViewHolder(v);
        } else if (viewType == PageItemType.VIDEO_EVENT.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_video_featured_event, parent, false);
            return new VideoEventViewHolder(v);
        } else if (viewType == PageItemType.VIDEO_EVENT_LIST.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_event_list, parent, false);
            return new ItemListHolder(v);
        }
        return null;
    }

    /**
     * The holder's class is assumed to match the item's type because both come from the same
     * PageItemType value, so each case casts directly.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PageItem item = items.get(position);
        PageItemType type = item.type;
        switch (type) {
            case LISTEN_LIVE: {
                ListenLiveViewHolder qHolder = (ListenLiveViewHolder) holder;
                qHolder.titleView.setText(item.title);
                qHolder.moreStationsButton.setText(item.buttonTitle);
                qHolder.moreStationsButton.setOnClickListener(this.moreStationsListener);
                break;
            }
            // Both title variants differ only in layout padding and bind identically.
            case TITLE_NO_PADDING:
            case TITLE: {
                TitleViewHolder tHolder = (TitleViewHolder) holder;
                tHolder.titleView.setText(item.title);
                break;
            }
            case STATION: {
                NowPlayingViewHolder nHolder = (NowPlayingViewHolder) holder;
                // The station holder binds itself from the item with the title and station
                // listeners.
                nHolder.bind(item, titleClickListener, stationListener);

                break;
            }
            case MESSAGE_STATION: {
                CardViewHolder bHolder = (CardViewHolder) holder;
                // Joins the localized button label, a space and the display station name, and
                // tints the card with the station colour.
                bHolder.textView.setText(app.getLocalizedString("home_message_station_button") + " " + app.getDisplayStationName());
                bHolder.cardView.setCardBackgroundColor(app.stationColor);
                bHolder.buttonContainer.setOnClickListener(messageStationListener);
                break;
            }
            case PLAYLIST: {
                CardViewHolder pHolder = (CardViewHolder) holder;
                // The localized text carries a #STATION# placeholder that is replaced with the
                // display station name.
                pHolder.textView.setText(app.getLocalizedString("home_playlist_button").replace("#STATION#", app.getDisplayStationName()));
                pHolder.cardView.setCardBackgroundColor(app.stationColor);
                pHolder.buttonContainer.setOnClickListener(playlistListener);
                break;
            }
            case AD:
            case AD_NO_BLOCKS: {
                AdViewHolder aHolder = (AdViewHolder) holder;
                AppLog.debug("AD setAd()");
                // An ad holder already holding a view for the same ad unit keeps it rather than
                // building a new one, so scrolling back to an ad row does not request it again.
                // A null title also takes this branch, so the inner null check can hide the row.
                if (aHolder.adContainer.getChildCount() != 0 && (item.title == null || item.title.equals(aHolder.adUnitId))) {
                    // A single child with no ad unit title means the row has nothing to show, so
                    // the existing ad view is dropped and the row hidden; with a matching title
                    // the kept view is left as is.
                    if (aHolder.adContainer.getChildCount() == 1) {
                        if (item.title == null) {
                            aHolder.adContainer.setVisibility(View.GONE);
                            aHolder.adContainer.removeAllViews();
                        }
                    }
                    return;
                }
                // Stays hidden until the ad listener reports a load, so a slow or failed ad leaves
                // no empty gap.
                aHolder.adContainer.setVisibility(View.GONE);
                // Recorded so the next bind of this holder with the same unit can reuse the view
                // built here.
                aHolder.adUnitId = item.title;
                // Built on the application context rather than an activity, and replaces whatever
                // ad view the holder held for another unit.
                final AdManagerAdView adView = new AdManagerAdView(app);
                AppLog.debug(new StringBuilder("AD adUnitId: "), item.title);
                adView.setAdUnitId(item.title);
                // The server may fill any of the listed sizes: 320x50, 320x100, 300x250 or the
                // custom 300x600.
                AdSize customSize = new AdSize(300, 600);
                adView.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER, AdSize.MEDIUM_RECTANGLE, customSize);
                adView.setAdListener(aHolder.adListener);
                // Clears the previous ad view before adding the new one, keeping the container at
                // one child, which the reuse check above relies on.
                aHolder.adContainer.removeAllViews();
                aHolder.adContainer.addView(adView);

                // Requests first go through the Welredor request builder; if building or loading
                // throws, a plain Ad Manager request is sent instead so the slot still asks for an
                // ad.
                try {
                    adView.loadAd(new WelredorAdManagerAdRequestBuilder(WelredorManager.getInstance().getWelredor()).build());
                } catch (Exception e) {
                    AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
                    adView.loadAd(builder.build());
                }
                break;
            }
            case PROMO_GENERIC: {
                PromoGenericViewHolder gHolder = (PromoGenericViewHolder) holder;
                String sourceImage = item.block.getImageUrl();
                // With no image URL the view is cleared so a recycled holder does not show the
                // previous promo's picture.
                if (sourceImage != null) {
                    Glide.with(app)
                            .load(sourceImage)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(gHolder.promoImage);
                } else {
                    Glide.with(app).clear(gHolder.promoImage);
                }
                gHolder.typeImage.setImageResource(item.block.getTypeImageResId());
                gHolder.premiumImage.setVisibility(
                        item.block.isPremiumOnly ? View.VISIBLE : View.GONE);
                gHolder.titleText.setText(item.block.title);
                // The same shadow radius, offsets and colour from resources are applied to the
                // title and info text.
                gHolder.titleText.setShadowLayer(
                        app.getResources().getDimension(R.dimen.text_shadow_radius),
                        app.getResources().getDimension(R.dimen.text_shadow_dx),
                        app.getResources().getDimension(R.dimen.text_shadow_dy),
                        app.getResources().getColor(R.color.shadow_color)
                );
                gHolder.infoText.setText(item.block.getInfoText());
                gHolder.infoText.setShadowLayer(
                        app.getResources().getDimension(R.dimen.text_shadow_radius),
                        app.getResources().getDimension(R.dimen.text_shadow_dx),
                        app.getResources().getDimension(R.dimen.text_shadow_dy),
                        app.getResources().getColor(R.color.shadow_color)
                );
                // Generic promos show only the first button text; the click listener receives the
                // block through the container's plain tag.
                gHolder.buttonText.setText(item.block.getButtonText(0));
                gHolder.buttonContainer.setOnClickListener(this.promoClickListener);
                gHolder.buttonContainer.setTag(item.block);

                // Builds the spoken label from a localized pair and replaces #TITLE# with the
                // block title.
                String accessText = app.getLocalizedPair("access_home_promo_button", "access_suffix_button");
                accessText = accessText.replace("#TITLE#", item.block.title);
                gHolder.buttonContainer.setContentDescription(accessText);
                break;
            }
            case PROMO_AUDIO: {
                PromoAudioViewHolder aHolder = (PromoAudioViewHolder) holder;
                String sourceImage = item.block.getImageUrl();
                if (sourceImage != null) {
                    Glide.with(app)
                            .load(sourceImage)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(aHolder.promoImage);
                } else {
                    Glide.with(app).clear(aHolder.promoImage);
                }
                aHolder.typeImage.setImageResource(item.block.getTypeImageResId());
                aHolder.premiumImage.setVisibility(
                        item.block.isPremiumOnly ? View.VISIBLE : View.GONE);
                aHolder.titleText.setText(item.block.title);
                aHolder.titleText.setShadowLayer(
                        app.getResources().getDimension(R.dimen.text_shadow_radius),
                        app.getResources().getDimension(R.dimen.text_shadow_dx),
                        app.getResources().getDimension(R.dimen.text_shadow_dy),
                        app.getResources().getColor(R.color.shadow_color)
                );
                aHolder.infoText.setText(item.block.getInfoText());
                aHolder.infoText.setShadowLayer(
                        app.getResources().getDimension(R.dimen.text_shadow_radius),
                        app.getResources().getDimension(R.dimen.text_shadow_dx),
                        app.getResources().getDimension(R.dimen.text_shadow_dy),
                        app.getResources().getColor(R.color.shadow_color)
                );
                aHolder.buttonOneText.setText(item.block.getButtonText(0));
                // Audio promo buttons use keyed tags: block_button_1 holds the block and
                // block_button_2 holds the button index, 0 for the first button and the card, 1
                // for the second.
                aHolder.buttonOneContainer.setOnClickListener(this.promoButtonListener);
                aHolder.buttonOneContainer.setTag(R.string.block_button_1, item.block);
                aHolder.buttonOneContainer.setTag(R.string.block_button_2, 0);
                aHolder.buttonOneContainer.setHapticFeedbackEnabled(false);

                // The second button appears only when login is available and the block has a
                // second button text; otherwise it is hidden.
                String button2Text = item.block.getButtonText(1);
                if (app.isLoginAvailable() && button2Text != null) {
                    // Texts over 16 characters are cut to their first 15 plus an ellipsis, so a
                    // 20-character label becomes 18 characters, while a 16-character label is kept
                    // whole.
                    if (button2Text.length() > 16) {
                        button2Text = button2Text.substring(0, 15) + "...";
                    }
                    aHolder.buttonTwoText.setText(button2Text);
                    aHolder.buttonTwoContainer.setOnClickListener(this.promoButtonListener);
                    aHolder.buttonTwoContainer.setTag(R.string.block_button_1, item.block);
                    aHolder.buttonTwoContainer.setTag(R.string.block_button_2, 1);
                    aHolder.buttonTwoContainer.setHapticFeedbackEnabled(true);
                    aHolder.buttonTwoContainer.setVisibility(View.VISIBLE);
                } else {
                    aHolder.buttonTwoContainer.setVisibility(View.GONE);
                }
                // Tapping the card anywhere acts like the first button, index 0.
                aHolder.buttonContainer.setOnClickListener(this.promoButtonListener);
                aHolder.buttonContainer.setTag(R.string.block_button_1, item.block);
                aHolder.buttonContainer.setTag(R.string.block_button_2, 0);
                aHolder.buttonContainer.setHapticFeedbackEnabled(false);

                String accessText = app.getLocalizedPair("access_home_promo_button", "access_suffix_button");
                accessText = accessText.replace("#TITLE#", item.block.title);
                aHolder.buttonContainer.setContentDescription(accessText);
                break;
            }
            case PROMO_TOP: {
                PromoTopViewHolder tHolder = (PromoTopViewHolder) holder;
                // The top promo uses the block's highlighted image rather than its normal image.
                String sourceImage = item.block.getHighlightedImageUrl();
                if (sourceImage != null) {
                    Glide.with(app)
                            .load(sourceImage)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(tHolder.promoImage);
                } else {
                    Glide.with(app).clear(tHolder.promoImage);
                }
                tHolder.premiumImage.setVisibility(
                        item.block.isPremiumOnly ? View.VISIBLE : View.GONE);
                tHolder.buttonContainer.setOnClickListener(this.promoClickListener);
                // The click listener gets the block from the plain tag, as with the generic promo.
                tHolder.buttonContainer.setTag(item.block);

                String accessText = app.getLocalizedPair("access_home_promo_button", "access_suffix_button");
                accessText = accessText.replace("#TITLE#", item.block.title);
                tHolder.buttonContainer.setContentDescription(accessText);
                break;
            }
            case PROMO_PREMIUM: {
                PromoPremiumViewHolder pHolder = (PromoPremiumViewHolder) holder;
                PremiumInfoItem info = app.premiumInfoFeed.getPremiumInfoItem();
                // Header, button and footer text come from the premium feed and are only set when
                // it has an item; otherwise they keep whatever the layout or a previous bind left.
                if (info != null) {
                    pHolder.premiumHeaderText.setText(info.premiumHeaderGeneric);
                    pHolder.buttonTitleText.setText(info.premiumButtonTrial);
                    pHolder.premiumFooterText.setText(info.premiumFooter);
                }
                // The body text comes from the page item's title, not from the premium feed.
                pHolder.premiumInfoText.setText(item.title);
                pHolder.subscribeButton.setCardBackgroundColor(app.getResources().getColor(R.color.premium_gold));
                pHolder.buttonContainer.setOnClickListener(this.premiumListener);
                // White button text over the premium gold card colour set above.
                pHolder.buttonTitleText.setTextColor(app.getResources().getColor(R.color.white));
                break;
            }
            case PODCAST_HIGHLIGHTED: {
                PodcastViewHolder pHolder = (PodcastViewHolder) holder;
                // The highlighted image is loaded into both the foreground and background views,
                // and both are cleared when there is none.
                String sourceImage = item.show.getHighlightedImageUrl();
                if (sourceImage != null) {
                    Glide.with(app)
                            .load(sourceImage)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(pHolder.showImage);
                    Glide.with(app)
                            .load(sourceImage)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(pHolder.backgroundImage);
                } else {
                    Glide.with(app).clear(pHolder.showImage);
                    Glide.with(app).clear(pHolder.backgroundImage);
                }
                pHolder.titleText.setText(item.show.getHighlightedTitle());
                pHolder.buttonContainer.setOnClickListener(showClickListener);
                // Unlike the promo rows, the tag here is the whole page item, so showClickListener
                // reads the show from the item.
                pHolder.buttonContainer.setTag(item);
                // The show title serves as the shared-element transition name for the background
                // image.
                pHolder.backgroundImage.setTransitionName(item.show.getTitle());

                String accessText = app.getLocalizedPair("access_shows_show_button", "access_suffix_button");
                accessText = accessText.replace("#SHOW#", item.show.getTitle());
                pHolder.buttonContainer.setContentDescription(accessText);
                break;
            }
            case PODCAST_HIGHLIGHTED_LIST: {
                ShowListViewHolder pHolder = (ShowListViewHolder) holder;
                // The nested list gets a new adapter on every bind, while its layout manager
                // belongs to the holder.
                pHolder.itemsList.setHasFixedSize(true);
                pHolder.itemsList.setNestedScrollingEnabled(false);
                pHolder.itemsList.setLayoutManager(pHolder.layoutManager);
                // Attaches the adapter's shared scroll listener, which replaces any listener set
                // earlier on this nested list.
                pHolder.itemsList.setOnScrollListener(scrollListener);
                HighlightedItemsAdapter adapter = new HighlightedItemsAdapter(item.highlightedItems);
                adapter.clickListener = showClickListener;
                pHolder.itemsList.setAdapter(adapter);
                break;
            }
            case PROMO_TOP_LIST: {
                PromoTopListViewHolder lHolder = (PromoTopListViewHolder) holder;
                lHolder.itemsList.setHasFixedSize(true);
                lHolder.itemsList.setNestedScrollingEnabled(false);
                lHolder.itemsList.setLayoutManager(lHolder.layoutManager);
                lHolder.itemsList.setOnScrollListener(scrollListener);
                // Tells the carousel decoration how many promos there are before the new adapter
                // is set.
                lHolder.paddingDecoration.itemCount = item.highlightedItems.size();
                // The first visible position is read before the adapter is swapped, and the list
                // scrolls back to it after, so rebinding keeps the carousel where the user left
                // it.
                int pos = lHolder.layoutManager != null ? lHolder.layoutManager.findFirstVisibleItemPosition() : 0;
                PromoCarouselAdapter adapter = new PromoCarouselAdapter(item.highlightedItems);
                adapter.clickListener = promoClickListener;
                lHolder.itemsList.setAdapter(adapter);
                lHolder.itemsList.scrollToPosition(pos);
                break;
            }
            case SHOWS: {
                CardViewHolder bHolder = (CardViewHolder) holder;
                // The card takes the item's own colour, and the text is the item title followed by
                // the localized shows label.
                bHolder.cardView.setCardBackgroundColor(item.color);
                bHolder.textView.setText(item.title + " " + app.getLocalizedString("home_shows_button"));
                bHolder.buttonContainer.setOnClickListener(showsListener);
                break;
            }
            case CONTINUE_LISTENING: {
                ContinueListeningViewHolder pHolder = (ContinueListeningViewHolder) holder;
                // The content comes from ListeningManager, not from the page item.
                bindContinueListening(pHolder);
                break;
            }
            case VIDEO_EVENT: {
                VideoEventViewHolder rHolder = (VideoEventViewHolder) holder;
                // The heading is drawn here and redrawn by refreshEventStatus below.
                VideoManager.getInstance().updateHeading(rHolder.headingContainer, item.videoEventItem);
                String sourceImage = item.videoEventItem.getImageHeroSmallUrl();
                Glide.with(app)
                        .load(sourceImage)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(rHolder.eventImage);
                rHolder.premiumImage.setVisibility(
                        item.videoEventItem.isPremiumOnly ? View.VISIBLE : View.GONE);
                rHolder.eventTitleText.setText(item.videoEventItem.getTitle());
                // Must be set before refreshEventStatus, which reads it, and it is also what the
                // ten-second timer keeps refreshing.
                rHolder.videoEvent = item.videoEventItem;
                rHolder.refreshEventStatus();
                rHolder.buttonCard.setCardBackgroundColor(item.videoEventItem.getHighlightColor());
                rHolder.buttonContainer.setOnClickListener(this.videoClickListener);
                // The video click listener receives the event item through the plain tag.
                rHolder.buttonContainer.setTag(item.videoEventItem);
                break;
            }
            case VIDEO_EVENT_LIST: {
                ItemListHolder pHolder = (ItemListHolder) holder;
                pHolder.itemList.setHasFixedSize(true);
                pHolder.itemList.setNestedScrollingEnabled(false);
                pHolder.itemList.setLayoutManager(pHolder.layoutManager);
                // The video list has no shared scroll listener, so scrolling it never triggers the
                // fragment refresh.
                VideoEventAdapter adapter = new VideoEventAdapter(item.videoEventItems);
                adapter.clickListener = videoClickListener;
                pHolder.itemList.setAdapter(adapter);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        // Starts the status timer when a video event row appears; the handler must exist before
        // refreshEventStatus so that call schedules the next run.
        if (holder instanceof VideoEventViewHolder) {
            VideoEventViewHolder rHolder = (VideoEventViewHolder) holder;
            // A no-argument Handler runs on the calling thread's looper, which is the UI thread
            // for these callbacks.
            rHolder.refreshHandler = new Handler();
            // The first refresh is posted for ten seconds on, and each refresh then reposts
            // itself, giving a ten-second cycle while attached.
            rHolder.refreshHandler.postDelayed(rHolder.refreshRunnable, 10 * 1000);
            rHolder.refreshEventStatus();
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        if (holder instanceof VideoEventViewHolder) {
            VideoEventViewHolder rHolder = (VideoEventViewHolder) holder;
            // Removing the pending run and nulling the handler stops the cycle; refreshEventStatus
            // only reschedules when a handler is present.
            rHolder.refreshHandler.removeCallbacks(rHolder.refreshRunnable);
            rHolder.refreshHandler = null;
        }
    }

    /**
     * From a callback only station rows are rebound, leaving other rows, ads and carousels
     * untouched.
     */
    public void notifyStationsChanged(boolean calledFromCallback) {
        if (calledFromCallback) {
            for (int pos = 0; pos < items.size(); pos++) {
                PageItem item = items.get(pos);
                if (item.type == PageItemType.STATION) {
                    notifyItemChanged(pos);
                }
            }
        } else {
            // Any other caller rebinds every row.
            notifyDataSetChanged();
        }
    }

    /**
     * Moves the first promo carousel on by one item, for use from an automatic timer or similar
     * caller.
     */
    public void nudgePromoList() {
        for (int pos = 0; pos < items.size(); pos++) {
            PageItem item = items.get(pos);
            if (item.type == PageItemType.PROMO_TOP_LIST) {
                // Requires the adapter to be attached, because recyclerView is used without a null
                // check.
                PromoTopListViewHolder holder = (PromoTopListViewHolder)
                        recyclerView.findViewHolderForAdapterPosition(pos);
                if (holder != null) {
                    // Scrolls to the item after the first visible one, for example from promo 2 to
                    // promo 3.
                    int nudgePos = ((LinearLayoutManager) holder.itemsList.getLayoutManager()).findFirstVisibleItemPosition();
                    holder.itemsList.smoothScrollToPosition(nudgePos + 1);
                }
                // Stops at the first promo carousel found, whether or not its holder is currently
                // on screen.
                return;
            }
        }
    }

    /**
     * Hides the whole row when there is nothing to continue, otherwise sizes the grid to the
     * number of items.
     */
    public void bindContinueListening(ContinueListeningViewHolder pHolder) {
        // The local name hides the adapter's items field; this list holds audibles, not page
        // items.
        ArrayList<AudibleOnDemandItem> items = ListeningManager.getInstance().getAudibles(defaultSpanCount);
        if (items != null && items.size() > 0) {
            pHolder.container.setVisibility(View.VISIBLE);
            // The grid runs horizontally, so the span count is its number of rows: two rows for
            // two or more items, a single row for one.
            if (items.size() > 1) {
                pHolder.layoutManager.setSpanCount(2);
            } else {
                pHolder.layoutManager.setSpanCount(1);
            }
            pHolder.itemsAdapter.submitList(items);
        } else {
            // The hidden row keeps its previous list contents, which are replaced on the next bind
            // that has items.
            pHolder.container.setVisibility(View.GONE);
            return;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The root view is the CardView itself, with the label and tappable area found inside it.
     */
    public static final class CardViewHolder extends ViewHolder {
        public CardView cardView = null;
        public FrameLayout buttonContainer = null;
        public TextView textView = null;

        public CardViewHolder(View v) {
            super(v);
            // Layouts used with this holder must have a CardView as their root.
            this.cardView = (CardView) v;
            this.textView = (TextView) v.findViewById(R.id.txtTitle);
            this.buttonContainer = (FrameLayout) v.findViewById(R.id.lytButton);
        }
    }

    /**
     * Both title layouts must expose a txtTitle text view; the root must be a RelativeLayout or
     * the cast throws.
     */
    public static final class TitleViewHolder extends ViewHolder {
        public TextView titleView = null;

        public TitleViewHolder(View v) {
            super(v);
            RelativeLayout rootLayout = (RelativeLayout) v;
            this.titleView = (TextView) v.findViewById(R.id.txtTitle);
        }
    }

    /**
     * Holds the views of a generic promo card, which the bind code fills with image, type icon,
     * premium badge, title, info and one button.
     */
    public static final class PromoGenericViewHolder extends ViewHolder {

        public ImageView promoImage;
        public ImageView typeImage;
        public ImageView premiumImage;
        public TextView titleText;
        public TextView infoText;
        public TextView buttonText;
        public FrameLayout buttonContainer;

        public PromoGenericViewHolder(View v) {
            super(v);
            CardView cardView = (CardView) v;
            this.promoImage = (ImageView) v.findViewById(R.id.imgPromo);
            this.typeImage = (ImageView) v.findViewById(R.id.imgType);
            this.premiumImage = (ImageView) v.findViewById(R.id.imgPremium);
            this.titleText = (TextView) v.findViewById(R.id.txtTitle);
            this.infoText = (TextView) v.findViewById(R.id.txtInfo);
            this.buttonText = (TextView) v.findViewById(R.id.txtButton);
            this.buttonContainer = (FrameLayout) v.findViewById(R.id.lytButton);
        }
    }

    /**
     * Holds two separate button areas plus an outer tappable card area; the bind code tags each
     * with the block and a button index.
     */
    public static final class PromoAudioViewHolder extends ViewHolder {

        public ImageView promoImage;
        public ImageView typeImage;
        public ImageView premiumImage;
        public TextView titleText;
        public TextView infoText;
        public TextView buttonOneText;
        public TextView buttonTwoText;

        /**
         * The button rows are LinearLayouts while the card-wide area is a FrameLayout, matching
         * the casts below.
         */
        public LinearLayout buttonOneContainer;
        public LinearLayout buttonTwoContainer;
        public FrameLayout buttonContainer;

        public PromoAudioViewHolder(View v) {
            super(v);
            CardView cardView = (CardView) v;
            this.promoImage = (ImageView) v.findViewById(R.id.imgPromo);
            this.typeImage = (ImageView) v.findViewById(R.id.imgType);
            this.premiumImage = (ImageView) v.findViewById(R.id.imgPremium);
            this.titleText = (TextView) v.findViewById(R.id.txtTitle);
            this.infoText = (TextView) v.findViewById(R.id.txtInfo);
            this.buttonOneContainer = (LinearLayout) v.findViewById(R.id.lytButton1);
            this.buttonOneText = (TextView) v.findViewById(R.id.txtButton1);
            this.buttonTwoContainer = (LinearLayout) v.findViewById(R.id.lytButton2);
            this.buttonTwoText = (TextView) v.findViewById(R.id.txtButton2);
            this.buttonContainer = (FrameLayout) v.findViewById(R.id.lytButton);
        }
    }

    /**
     * The close button is looked up but given no listener by this holder or by the bind code.
     */
    public static final class PromoTopViewHolder extends ViewHolder {

        public ImageView promoImage;
        public ImageView premiumImage;
        public FrameLayout buttonContainer;

        public PromoTopViewHolder(View v) {
            super(v);
            ConstraintLayout rootLayout = (ConstraintLayout) v;
            ImageButton closeButton = (ImageButton) v.findViewById(R.id.btnClose);
            this.premiumImage = (ImageView) v.findViewById(R.id.imgPremium);
            this.promoImage = (ImageView) v.findViewById(R.id.imgPromo);
            this.buttonContainer = (FrameLayout) v.findViewById(R.id.lytButton);
        }
    }

    /**
     * The subscribe button is a CardView whose colour is set at bind time; the tappable area is
     * the separate button container.
     */
    public static final class PromoPremiumViewHolder extends ViewHolder {
        public TextView premiumHeaderText;
        public TextView premiumInfoText;
        public TextView premiumFooterText;
        public TextView buttonTitleText;
        public CardView subscribeButton;
        public FrameLayout buttonContainer;

        public PromoPremiumViewHolder(View v) {
            super(v);
            CardView cardView = (CardView) v;
            this.premiumHeaderText = (TextView) v.findViewById(R.id.txtPremiumHeader);
            this.premiumInfoText = (TextView) v.findViewById(R.id.txtPremiumInfo);
            this.premiumFooterText = (TextView) v.findViewById(R.id.txtPremiumFooter);
            this.subscribeButton = (CardView) v.findViewById(R.id.btnSubscribe);
            this.buttonTitleText = (TextView) v.findViewById(R.id.txtButtonTitle);
            this.buttonContainer = (FrameLayout) v.findViewById(R.id.lytButton);
        }
    }

    /**
     * Not static because the ad listener closes over this holder's container.
     */
    public final class AdViewHolder extends ViewHolder {
        /**
         * The row's root view is the container itself, and it holds at most one ad view at a time.
         */
        public FrameLayout adContainer;
        /**
         * The ad unit the current child view was built for; the bind code compares it with the
         * item title to decide whether to reuse the view.
         */
        public String adUnitId;
        /**
         * One listener per holder, shared by every ad view this holder builds, so it always acts
         * on this holder's container.
         */
        public AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                AppLog.debug("AD onAdLoaded()");
                // Reveals the row once the ad is ready; the bind code hides it before each new
                // request.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                AppLog.debug("AD onAdFailedToLoad()");
                // Keeps the row collapsed when no ad is served.
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }
        };

        public AdViewHolder(View v) {
            super(v);
            // The ad layouts must have a FrameLayout as their root view.
            this.adContainer = (FrameLayout) v;
        }
    }

    public static final class DividerViewHolder extends ViewHolder {
        public DividerViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Built once per holder, so the layout manager, snap helper and decoration persist while the
     * bind code swaps adapters.
     */
    public static final class PromoTopListViewHolder extends ViewHolder {
        public RecyclerView itemsList;
        public SpeedLinearLayoutManager layoutManager;
        public CarouselDecoration paddingDecoration;

        public PromoTopListViewHolder(View v) {
            super(v);
            this.itemsList = (RecyclerView) v.findViewById(R.id.recItems);
            ListenMainApplication application = (ListenMainApplication) MainApplication.instance;
            // Horizontal scrolling is set just after construction.
            this.layoutManager = new SpeedLinearLayoutManager(0);
            this.layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            // Snaps the carousel so one promo settles into place after each scroll.
            androidx.recyclerview.widget.LinearSnapHelper snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();
            snapHelper.attachToRecyclerView(this.itemsList);
            // Decoration built from the app's primary colour and white, with its item count
            // updated on every bind.
            paddingDecoration = new CarouselDecoration(
                    ((ListenMainApplication) MainApplication.instance).getPrimaryColor(),
                    ((ListenMainApplication) MainApplication.instance).getResources().getColor(R.color.white));
            this.itemsList.addItemDecoration(paddingDecoration);
        }
    }

    public static final class PodcastViewHolder extends ViewHolder {
        public FrameLayout buttonContainer;
        public ImageView showImage;
        public ImageView backgroundImage;
        public TextView titleText;

        public PodcastViewHolder(View v) {
            super(v);
            CardView rootLayout = (CardView) v;
            this.backgroundImage = (ImageView) v.findViewById(R.id.imgShowBack);
            this.showImage = (ImageView) v.findViewById(R.id.imgShow);
            this.titleText = (TextView) v.findViewById(R.id.txtTitle);
            this.buttonContainer = (FrameLayout) v.findViewById(R.id.lytButton);
        }
    }

    /**
     * A plain horizontal list of highlighted shows, without the snapping or decoration of the
     * promo carousel.
     */
    public static final class ShowListViewHolder extends ViewHolder {
        public SpeedLinearLayoutManager layoutManager;
        public RecyclerView itemsList;

        public ShowListViewHolder(View v) {
            super(v);
            this.itemsList = (RecyclerView) v.findViewById(R.id.recItems);
            ListenMainApplication application = (ListenMainApplication) MainApplication.instance;
            this.layoutManager = new SpeedLinearLayoutManager();
            this.layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        }
    }

    /**
     * Title text and a more-stations button whose label and listener come from the bound item and
     * adapter.
     */
    public static final class ListenLiveViewHolder extends ViewHolder {
        public TextView titleView = null;
        public Button moreStationsButton = null;

        public ListenLiveViewHolder(View v) {
            super(v);
            RelativeLayout rootLayout = (RelativeLayout) v;
            this.titleView = (TextView) v.findViewById(R.id.txtTitle);
            this.moreStationsButton = (Button) v.findViewById(R.id.btnMoreStations);
        }
    }

    /**
     * Not static because it reads app and two listeners from the adapter while being built.
     */
    public final class ContinueListeningViewHolder extends ViewHolder {
        public TextView viewAllButton;
        public RecyclerView itemsList;
        public GridLayoutManager layoutManager;
        public LinearLayout container;
        public AudibleOnDemandAdapter itemsAdapter;

        public ContinueListeningViewHolder(View v) {
            super(v);
            this.container = (LinearLayout) v;
            TextView titleText = (TextView) v.findViewById(R.id.txtTitle);
            // Header and view-all labels are set once here, not on bind, since they do not depend
            // on the item.
            titleText.setText(app.getLocalizedString("home_continue_listening_header"));
            this.viewAllButton = (TextView) v.findViewById(R.id.btnViewAll);
            this.viewAllButton.setText(app.getLocalizedString("home_continue_listening_view_all"));
            // The listener is read from the adapter at construction, so a listener assigned after
            // this holder exists is not picked up.
            this.viewAllButton.setOnClickListener(viewAllListener);
            this.itemsList = (RecyclerView) v.findViewById(R.id.recItems);
            ListenMainApplication application = (ListenMainApplication) MainApplication.instance;
            // Starts with two spans; bindContinueListening switches between one and two to fit the
            // number of items.
            this.layoutManager = new GridLayoutManager(itemView.getContext(), 2);
            this.layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            this.itemsList.setHasFixedSize(true);
            this.itemsList.setNestedScrollingEnabled(false);
            this.itemsList.setLayoutManager(layoutManager);
            // Adapter built once per holder and refilled with submitList on each bind, unlike the
            // nested lists that get a new adapter each time.
            this.itemsAdapter = new AudibleOnDemandAdapter();
            this.itemsAdapter.onActionClickListener = continueListeningListener;
            this.itemsAdapter.onItemClickListener = audibleTagListener;
            androidx.recyclerview.widget.LinearSnapHelper snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();
            snapHelper.attachToRecyclerView(this.itemsList);
            this.itemsList.setAdapter(itemsAdapter);
        }
    }

    /**
     * Static, so it keeps its own reference to the application for localized strings.
     */
    public static final class VideoEventViewHolder extends ViewHolder {
        public ListenMainApplication app;
        public FrameLayout headingContainer;
        public ImageView eventImage;
        public ImageView premiumImage;
        public TextView eventDateText;
        public TextView eventTitleText;
        public TextView buttonText;
        public LinearLayout streamStatusContainer;
        public TextView streamStatusText;
        public LinearLayout liveContainer;
        public CardView buttonCard;
        public FrameLayout buttonContainer;

        /**
         * The event shown by this row, set by the bind code before any status refresh.
         */
        public VideoEventItem videoEvent = null;

        /**
         * Non-null only while the row is attached to the window; its presence decides whether a
         * refresh schedules the next one.
         */
        public Handler refreshHandler = null;

        /**
         * Each run refreshes the status, which reposts this runnable while the handler exists.
         */
        public Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshEventStatus();
            }
        };

        /**
         * Only finds views; the event and handler are supplied later by bind and attach.
         */
        public VideoEventViewHolder(View v) {
            super(v);
            app = (ListenMainApplication) MainApplication.instance;
            this.headingContainer = (FrameLayout) v.findViewById(R.id.lytHeading);
            this.eventImage = (ImageView) v.findViewById(R.id.imgEvent);
            this.premiumImage = (ImageView) v.findViewById(R.id.imgPremium);
            this.eventTitleText = (TextView) v.findViewById(R.id.txtEventTitle);
            this.eventDateText = (TextView) v.findViewById(R.id.txtEventDate);
            this.streamStatusContainer = (LinearLayout) v.findViewById(R.id.lytEventStreamStatus);
            this.streamStatusText = (TextView) v.findViewById(R.id.txtEventStreamStatus);
            this.buttonText = (TextView) v.findViewById(R.id.txtButton);
            this.liveContainer = (LinearLayout) v.findViewById(R.id.lytLive);
            this.buttonCard = (CardView) v.findViewById(R.id.carButton);
            this.buttonContainer = (FrameLayout) v.findViewById(R.id.lytButton);
        }

        /**
         * Redraws heading and stream status and picks one of three states, then resets the timer
         * so exactly one refresh stays pending.
         */
        public final void refreshEventStatus() {
            VideoManager.getInstance().updateHeading(headingContainer, videoEvent);
            VideoManager.getInstance().updateLiveStreamStatus(streamStatusContainer, streamStatusText, videoEvent);
            // A finished event hides the date and live badge and offers on-demand viewing.
            if (videoEvent.isPost()) {
                eventDateText.setVisibility(View.GONE);
                liveContainer.setVisibility(View.GONE);
                buttonText.setText(app.getLocalizedString("video_watch_on_demand"));
            } else if (videoEvent.isLive()) {
                liveContainer.setVisibility(View.VISIBLE);
                eventDateText.setVisibility(View.GONE);
                buttonText.setText(app.getLocalizedString("video_watch_live"));
            } else {
                // An upcoming event shows its start date and a view-event label.
                eventDateText.setVisibility(View.VISIBLE);
                eventDateText.setText(videoEvent.getLiveStartAtDate());
                buttonText.setText(app.getLocalizedString("video_view_event"));
                liveContainer.setVisibility(View.GONE);
            }
            // Clearing before reposting prevents two pending runs when a refresh comes from bind
            // or attach while one is already queued.
            if (refreshHandler != null) {
                refreshHandler.removeCallbacks(refreshRunnable);
                refreshHandler.postDelayed(refreshRunnable, 10 * 1000);
            }
        }
    }
}

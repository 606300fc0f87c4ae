/*
 * Binds a diffed list of page items into three kinds of row: audible rows, sort rows and divider
 * rows. Audible rows show artwork, title, play or premium state, progress and expired styling.
 * Click handling comes from listeners that the owner assigns to the public fields. Each clickable
 * view carries its audible item as its tag, so one listener can serve every row. The attached
 * RecyclerView is kept for the swipe callback's snackbar and for a delayed scroll to the top.
 * bookmarkMode and swipedItem are shared state: the swipe callback writes swipedItem and the undo
 * listener reads it back.
 */
package adapter;

import android.view.ViewGroup;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import java.util.List;

import analytics2.PageItemDiffCallback;
import analytics2.PlaybackProgressBinder;
import android.view.LayoutInflater;
import uk.co.freeradio.R;

public final class AudibleListAdapter extends androidx.recyclerview.widget.ListAdapter<PageItem, RecyclerView.ViewHolder> {

    /**
     * Set only while attached and reset to null on detach, so deferred work must check it before
     * use.
     */
    public RecyclerView recyclerView;
    public View.OnClickListener sortClickListener;
    public View.OnClickListener playClickListener;
    public View.OnClickListener audibleButtonListener;
    public ListenMainApplication app;
    /**
     * Selects which manager swipes and undos act on: bookmarks when true, the listening list when
     * false.
     */
    public boolean bookmarkMode = false;
    /**
     * The most recently swiped item. Each new swipe overwrites it, so Undo restores only the
     * latest removal.
     */
    public PageItem swipedItem = null;

    public AudibleListAdapter() {
        super(new PageItemDiffCallback());
        // The global application instance is cast here, so it must be a ListenMainApplication or
        // construction throws.
        app = (ListenMainApplication) MainApplication.instance;
    }

    @Override
    public final int getItemViewType(final int intLine) {
        PageItem item = getItem(intLine);
        // The enum's numeric value is the view type, and onCreateViewHolder matches on these same
        // values.
        return item.type.getValue();
    }

    @Override
    public final void onAttachedToRecyclerView(final RecyclerView intRecyclerView) {
        recyclerView = intRecyclerView;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int intPosition) {
        final PageItem item = getItem(intPosition);

        if (item.type == PageItemType.AUDIBLE) {
            // This cast holds because onCreateViewHolder builds a NowPlayingHolder for the AUDIBLE
            // view type.
            NowPlayingHolder audibleHolder = (NowPlayingHolder) holder;
            AudibleOnDemandItem onDemand = item.onDemand;

            // Schedule loading of the image into the artwork ImageView
            Glide.with(app)
                    .load(onDemand.imageUrl)
                    .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(16)))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(audibleHolder.artwork);

            // Calling trim requires a non-null title.
            audibleHolder.titleText.setText(onDemand.title.trim());

            audibleHolder.audible = onDemand;

            // play icon
            audibleHolder.playIcon.setTag(onDemand);
            // The shared play listener reads the tag to learn which audible was tapped.
            audibleHolder.playIcon.setOnClickListener(playClickListener);

            AppLog.debug("STATE " + onDemand.title + ": " + app.isPlayingOnDemand(onDemand));

            // check for premium user
            if (app.isPremiumUser() == false && onDemand.isPremiumOnly == true) {
                audibleHolder.playIcon.setVisibility(View.GONE);
                audibleHolder.playBackground.setVisibility(View.GONE);
                audibleHolder.premiumIcon.setVisibility(View.VISIBLE);
            } else {
                audibleHolder.playIcon.setVisibility(View.VISIBLE);
                audibleHolder.playBackground.setVisibility(View.VISIBLE);
                audibleHolder.premiumIcon.setVisibility(View.GONE);

                // determine play/pause icon state
                if (app.isPlayingOnDemand(onDemand)) {
                    audibleHolder.playIcon.setImageResource(R.drawable.pause_small);
                } else {
                    audibleHolder.playIcon.setImageResource(R.drawable.play_small);
                }
            }

            // Set outside the branches, so the premium icon's tag and listener stay current for
            // this item even while it is hidden. It shares playClickListener with the play icon.
            audibleHolder.premiumIcon.setTag(onDemand);
            audibleHolder.premiumIcon.setOnClickListener(playClickListener);

            // greyscale artwork for expired items
            ColorMatrix matrix = new ColorMatrix();

            // Expired items get grey text, zero saturation and empty progress. Their info text,
            // button layout listener, tag and description are set for the current item.
            if (onDemand.isExpired()) {
                int colorGrey777 = app.getResources().getColor(R.color.grey_777);
                audibleHolder.titleText.setTextColor(colorGrey777);
                audibleHolder.infoText.setTextColor(colorGrey777);
                matrix.setSaturation(0);
                audibleHolder.progressBar.setProgress(0);
                PlaybackProgressBinder.bindProgress(audibleHolder.infoText, audibleHolder.progressBar, onDemand);

                audibleHolder.buttonLayout.setOnClickListener(audibleButtonListener);
                audibleHolder.buttonLayout.setTag(onDemand);
                // The localized pair holds a #TITLE# placeholder, which is filled with the item's
                // title.
                audibleHolder.buttonLayout.setContentDescription(app.getLocalizedPair("access_audibles_audible_button", "access_suffix_button").replace("#TITLE#", onDemand.title));
            } else {
                // normal grey color texts
                int colorGrey555 = app.getResources().getColor(R.color.grey_555);
                audibleHolder.titleText.setTextColor(colorGrey555);
                audibleHolder.infoText.setTextColor(colorGrey555);
                matrix.setSaturation(1);


                AppLog.debug("STATE " + onDemand.title + ": " + app.isPlayingOnDemand(onDemand));

                // set progress text & bar values

                PlaybackProgressBinder.bindProgress(audibleHolder.infoText, audibleHolder.progressBar, onDemand);

                audibleHolder.buttonLayout.setOnClickListener(audibleButtonListener);
                audibleHolder.buttonLayout.setTag(onDemand);

                String accessibility = app.getLocalizedPair("access_audibles_audible_button", "access_suffix_button").replace("#TITLE#", onDemand.title);
                audibleHolder.buttonLayout.setContentDescription(accessibility);
            }

            // The filter is applied on every audible bind, so a recycled row that last showed an
            // expired item gets normal colour back.
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            audibleHolder.artwork.setColorFilter(filter);
        } else if (item.type == PageItemType.SORT) {
            SortHolder sortHolder = (SortHolder) holder;

            sortHolder.sortRow.setOnClickListener(sortClickListener);
            sortHolder.sortRow.setContentDescription(app.getLocalizedString("sort_title"));
            // For sort rows, title is a localization key, not display text.
            sortHolder.sortTitle.setText(app.getLocalizedString(item.title));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == PageItemType.AUDIBLE.getValue()) {
            View audibleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_generic_audible, parent, false);
            return new NowPlayingHolder(audibleView);
        } if (viewType == PageItemType.SORT.getValue()) {
            View sortView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sort, parent, false);
            return new SortHolder(sortView);
        } else if (viewType == PageItemType.DIVIDER.getValue()) {
            // Divider rows have no branch in onBindViewHolder, so nothing is bound to them after
            // inflation.
            View crashView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_divider, parent, false);
            return new PlaceholderHolder(crashView);
        }
        // Any view type not matched above reaches this null return.
        return null;
    }

    @Override
    public final void onDetachedFromRecyclerView(final RecyclerView intRecyclerView) {
        recyclerView = null;
    }

    @Override
    public final void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        // Rows begin their own updates only while visible on screen.
        if (holder instanceof NowPlayingHolder) {
            ((NowPlayingHolder) holder).startUpdates();
        }
    }

    @Override
    public final void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        // Tears the row down: it removes the pending ticker and drops the handler and app
        // references. On the next attach, startUpdates is what runs the row again.
        if (holder instanceof NowPlayingHolder) {
            NowPlayingHolder audibleHolder = (NowPlayingHolder) holder;
            audibleHolder.app = null;
            audibleHolder.handler.removeCallbacks(audibleHolder.ticker);
            audibleHolder.handler = null;
        }
    }

    /**
     * The delayed post is queued only when a recyclerView is attached; the scroll to
     * the top happens only if the list length changed.
     */
    @Override
    public final void onCurrentListChanged(final List<PageItem> oldList, final List<PageItem> newList) {
        // With no attached RecyclerView, nothing is scheduled.
        if (recyclerView == null) {
            return;
        }
        recyclerView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The RecyclerView is checked again because it may detach during the one second
                // wait. Example: a swipe that takes the list from 5 to 4 items scrolls it to the
                // top, while a same-size update leaves the position alone.
                if ((recyclerView != null) && (oldList.size() != newList.size())) {
                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
                }
            }
        }, 1000L);
    }

    /**
     * The root view must be a RelativeLayout; it is the whole tappable sort row.
     */
    public static final class SortHolder extends RecyclerView.ViewHolder {
        public RelativeLayout sortRow;
        public TextView sortTitle;

        public SortHolder(View itemView) {
            super(itemView);
            sortRow = (RelativeLayout) itemView;
            sortTitle = itemView.findViewById(R.id.txtSort);
        }
    }
}

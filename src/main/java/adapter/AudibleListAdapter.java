package adapter;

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
import com.google.android.gms.internal.ads.bf_2;
import com.renvolia.framework.controller.MainApplication;

import java.util.List;

import analytics2.PageItemDiffCallback;
import analytics2.PlaybackProgressBinder;
import imagebitmap.CenterCrop;
import imagebitmap.RoundedCornersTransform;
import imageloading.ImageLoader;
import imagetransform.TransformationOptions;
import imagetransition.ImageOptions;
import layouts.LayoutInflater2;
import uk.co.freeradio.R;

/**
 * Adapter for audibles and bookmark lists with AUDIBLE, SORT and DIVIDER rows; bookmarkMode picks
 * which store swipe delete and undo use, and swipedItem keeps the last removed item for undo.
 */
public final class AudibleListAdapter extends androidx.recyclerview.widget.y_2<PageItem, RecyclerView.a0_2> {

    public RecyclerView recyclerView;
    public View.OnClickListener sortClickListener;
    public View.OnClickListener playClickListener;
    public View.OnClickListener audibleButtonListener;
    public ListenMainApplication app;
    public boolean bookmarkMode = false;
    public PageItem swipedItem = null;

    public AudibleListAdapter() {
        super(new PageItemDiffCallback());
        app = (ListenMainApplication) MainApplication.instance;
    }

    @Override
    public final int e(final int intLine) {
        PageItem item = p(intLine);
        return item.type.getValue();
    }

    @Override
    public final void g(final RecyclerView intRecyclerView) {
        recyclerView = intRecyclerView;
    }

    @Override
    public final void h(final RecyclerView.a0_2 holder, final int intPosition) {
        final PageItem item = p(intPosition);

        // DIVIDER rows have no data to bind.
        if (item.type == PageItemType.AUDIBLE) {
            NowPlayingHolder audibleHolder = (NowPlayingHolder) holder;
            AudibleOnDemandItem onDemand = item.onDemand;

            // Schedule loading of the image into the artwork ImageView
            ImageLoader.with(app)
                    .load(onDemand.imageUrl)
                    .transform(new TransformationOptions<>(new CenterCrop(), new RoundedCornersTransform()))
                    .transition(ImageOptions.defaultTransition())
                    .into(audibleHolder.artwork);

            audibleHolder.titleText.setText(onDemand.title.trim());

            audibleHolder.audible = onDemand;

            // play icon
            audibleHolder.playIcon.setTag(onDemand);
            audibleHolder.playIcon.setOnClickListener(playClickListener);

            bf_2.f("STATE " + onDemand.title + ": " + app.isPlayingOnDemand(onDemand));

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

            audibleHolder.premiumIcon.setTag(onDemand);
            audibleHolder.premiumIcon.setOnClickListener(playClickListener);

            // greyscale artwork for expired items
            ColorMatrix matrix = new ColorMatrix();

            // Expired items get grey text, zero saturation and empty progress. Their button layout
            // listener, tag and description are not set here, so a recycled row may keep an
            // earlier item's values.
            if (onDemand.isExpired()) {
                int colorGrey777 = app.getResources().getColor(R.color.grey_777);
                audibleHolder.titleText.setTextColor(colorGrey777);
                audibleHolder.infoText.setTextColor(colorGrey777);
                matrix.setSaturation(0);
                audibleHolder.progressBar.setProgress(0);
            } else {
                // normal grey color texts
                int colorGrey555 = app.getResources().getColor(R.color.grey_555);
                audibleHolder.titleText.setTextColor(colorGrey555);
                audibleHolder.infoText.setTextColor(colorGrey555);
                matrix.setSaturation(1);


                bf_2.f("STATE " + onDemand.title + ": " + app.isPlayingOnDemand(onDemand));

                // set progress text & bar values

                PlaybackProgressBinder.bindProgress(audibleHolder.infoText, audibleHolder.progressBar, onDemand);

                audibleHolder.buttonLayout.setOnClickListener(audibleButtonListener);
                audibleHolder.buttonLayout.setTag(onDemand);

                String accessibility = app.getLocalizedPair("access_audibles_audible_button", "access_suffix_button").replace("#TITLE#", onDemand.title);
                audibleHolder.buttonLayout.setContentDescription(accessibility);
            }

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            audibleHolder.artwork.setColorFilter(filter);
        } else if (item.type == PageItemType.SORT) {
            SortHolder sortHolder = (SortHolder) holder;

            sortHolder.sortRow.setOnClickListener(sortClickListener);
            sortHolder.sortRow.setContentDescription(app.getLocalizedString("sort_title"));
            sortHolder.sortTitle.setText(app.getLocalizedString(item.title));
        }
    }

    /**
     * The first check is a separate if, so an AUDIBLE match returns before the else-if chain;
     * unknown types return null.
     */
    @Override
    public final RecyclerView.a0_2 i(final RecyclerView parent, final int viewType) {
        if (viewType == PageItemType.AUDIBLE.getValue()) {
            View audibleView = LayoutInflater2.inflate(parent, R.layout.row_generic_audible, parent, false);
            return new NowPlayingHolder(audibleView);
        } if (viewType == PageItemType.SORT.getValue()) {
            View sortView = LayoutInflater2.inflate(parent, R.layout.row_sort, parent, false);
            return new SortHolder(sortView);
        } else if (viewType == PageItemType.DIVIDER.getValue()) {
            View crashView = LayoutInflater2.inflate(parent, R.layout.row_audibles_divider, parent, false);
            return new PlaceholderHolder(crashView);
        }
        return null;
    }

    @Override
    public final void j(final RecyclerView intRecyclerView) {
        recyclerView = null;
    }

    /**
     * Attaching starts the holder's own updates; detaching below assumes startUpdates created the
     * handler.
     */
    @Override
    public final void l(final RecyclerView.a0_2 holder) {
        if (holder instanceof NowPlayingHolder) {
            ((NowPlayingHolder) holder).startUpdates();
        }
    }

    @Override
    public final void m(final RecyclerView.a0_2 holder) {
        if (holder instanceof NowPlayingHolder) {
            NowPlayingHolder audibleHolder = (NowPlayingHolder) holder;
            audibleHolder.app = null;
            audibleHolder.handler.removeCallbacks(audibleHolder.refreshRunnable);
            audibleHolder.handler = null;
        }
    }

    /**
     * The delayed post dereferences recyclerView without a null check when queued; the scroll to
     * the top happens only if the list length changed.
     */
    @Override
    public final void q(final List<PageItem> oldList, final List<PageItem> newList) {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if ((recyclerView != null) && (oldList.size() != newList.size())) {
                    recyclerView.getLayoutManager().B0(recyclerView, 0);
                }
            }
        }, 1000L);
    }

    public static final class SortHolder extends RecyclerView.a0_2 {
        public RelativeLayout sortRow;
        public TextView sortTitle;

        public SortHolder(View itemView) {
            super(itemView);
            sortRow = (RelativeLayout) itemView;
            sortTitle = itemView.findViewById(R.id.txtSort);
        }
    }
}

/*
 * Shows a tracklist as title rows and track rows, fed through submitList with
 * PageItemDiffCallback. Track rows get their image, artist, track name and start time at bind, and
 * the TrackViewHolder receives the track it polls against. Each attached track row is given the
 * application and a fresh Handler and starts its indicator polling; on detach the polling is
 * removed and both references are cleared. The adapter also keeps the RecyclerView it is attached
 * to, so each list change can smoothly scroll back to the first row after a one-second delay.
 */
package adapter;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.TracklistItem;

import java.util.List;

import analytics2.PageItemDiffCallback;

import uk.co.freeradio.R;

public final class TracklistAdapter
        extends ListAdapter<PageItem, RecyclerView.ViewHolder> {

    /**
     * Holds the section heading text of a title row.
     */
    public static final class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            RelativeLayout rootView = (RelativeLayout) itemView;
            title = itemView.findViewById(R.id.txtTitle);
        }
    }

    public ListenMainApplication app = ListenMainApplication.getInstance();
    /**
     * Set on attach and cleared on detach; only the scroll-to-top logic reads it.
     */
    public RecyclerView recyclerView;

    public TracklistAdapter() {
        super(new PageItemDiffCallback());
    }

    @Override
    public final int getItemViewType(int position) {
        return getItem(position).type.getValue();
    }

    @Override
    public final void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder vh,
            int position) {
        final PageItem item = getItem(position);
        final PageItemType type = item.type;
        if (type == PageItemType.TRACK) {
            final TrackViewHolder trackViewHolder = (TrackViewHolder)vh;
            final TracklistItem trackItem = item.track;

            try {
                // Images are centre-cropped first and then given corners rounded with a 16-pixel
                // radius, so the rounding applies to the cropped image.
                Glide.with(app)
                        .load(trackItem.nowPlayingSmallImage)
                        .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(16)))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(trackViewHolder.trackImage);
                // The artist goes into the title line and the track name into the info line, both
                // trimmed.
                trackViewHolder.titleText.setText(trackItem.nowPlayingArtist.trim());
                trackViewHolder.infoText.setText(trackItem.nowPlayingTrack.trim());
                trackViewHolder.durationText.setText(trackItem.getStartHoursMinsSecs());
                // This is the range that updatePlaybackIndicator compares the buffer position
                // against.
                trackViewHolder.track = trackItem;
            }
            catch (Exception e) {
                // no-op exception
            }
        }
        else if (type == PageItemType.TITLE) {
            final TitleViewHolder titleViewHolder = (TitleViewHolder)vh;
            titleViewHolder.title.setText(item.title);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull final ViewGroup parent,
            int viewType) {
        // Track rows use TrackViewHolder, which carries the polling logic; title rows use the
        // nested TitleViewHolder.
        if (viewType == PageItemType.TRACK.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_track, parent, false);
            return new TrackViewHolder(view);
        }
        else if (viewType == PageItemType.TITLE.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_track_title, parent, false);
            return new TitleViewHolder(view);
        }
        else return null;
    }

    @Override
    public final void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Keeping the view lets onCurrentListChanged scroll it later.
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public final void onViewAttachedToWindow(
            @NonNull RecyclerView.ViewHolder vh) {
        if (vh instanceof TrackViewHolder) {
            final TrackViewHolder trackViewHolder = (TrackViewHolder)vh;
            // The app reference must be set before the first poll, which reads the buffer position
            // from it.
            trackViewHolder.app = ListenMainApplication.getInstance();

            // Handler() binds to the looper of the calling thread; attach callbacks run on the
            // main thread, so the polls update views there.
            final Handler playbackHandler = new Handler();
            trackViewHolder.handler = playbackHandler;
            // This schedules a poll in 2000 ms, and the direct call below replaces it with its
            // own, so one polling chain runs until detach removes it.
            playbackHandler.postDelayed(
                    trackViewHolder.progressChecker,
                    2000);

            trackViewHolder.updatePlaybackIndicator();
        }
    }

    @Override
    public final void onViewDetachedFromWindow(
            @NonNull RecyclerView.ViewHolder vh) {
        if (vh instanceof TrackViewHolder) {
            final TrackViewHolder trackViewHolder = (TrackViewHolder)vh;
            // With app and handler cleared, a row that is reused later gets fresh ones on its next
            // attach.
            trackViewHolder.app = null;
            // removeCallbacks clears the pending post of progressChecker, so the chain stops
            // here.
            trackViewHolder.handler.removeCallbacks(
                    trackViewHolder.progressChecker);
            trackViewHolder.handler = null;
        }
    }

    /**
     * Scroll to the top of the recyclerview when the list changes.
     */
    @Override
    public final void onCurrentListChanged(
            @NonNull List<PageItem> previousList,
            @NonNull List<PageItem> currentList) {
        // Nothing is scrolled if the list changes while the adapter is detached. The null check
        // inside covers detach during the one-second delay.
        if (recyclerView == null) {
            return;
        }
        recyclerView.postDelayed(new Runnable() {
                                     @Override
                                     public final void run() {
                                         if (recyclerView != null) {
                                             // Position 0 is the first row; the layout manager is
                                             // used here without a null check, so it must be set
                                             // on the view.
                                             recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
                                         }
                                     }
                                 },
                1000);
    }
}

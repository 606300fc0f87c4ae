/*
 * Variant of VideoEventAdapter for on-demand rows: it inflates a different row layout and replaces
 * the bind step with a static one. Attach and detach are empty here, so no row starts the parent's
 * ten-second status refresh. bindEvent never sets the holder's event or calls refreshStatus. The
 * button label is chosen once per bind from the item's on-demand and live flags.
 */
package adapter;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.video.VideoEventItem;

import java.util.List;

import android.view.LayoutInflater;
import uk.co.freeradio.R;

public final class OnDemandEventAdapter extends VideoEventAdapter {

    public OnDemandEventAdapter(final List<VideoEventItem> events) {
        super(events);
    }

    /**
     * The empty bodies stop the parent from creating a Handler and queuing refresh ticks for these
     * rows.
     */
    @Override
    public final void onViewAttachedToWindow(final RecyclerView.ViewHolder pHolder) {
        return;
    }

    @Override
    public final void onViewDetachedFromWindow(final RecyclerView.ViewHolder pHolder) {
        return;
    }

    @Override
    public final void bindEvent(final VideoEventHolder pHolder, final VideoEventItem pItem) {
        // A null item leaves the row untouched, so a recycled holder keeps whatever it showed
        // before.
        if (pItem != null) {

            if (pItem.getImageHeroSmallUrl() != null)
                Glide.with(app).load(pItem.getImageHeroSmallUrl()).apply(new RequestOptions()).into((pHolder).eventImage);
            else
                Glide.with(app).clear(pHolder.eventImage);

            pHolder.titleView.setText(pItem.getTitle());

            pHolder.premiumBadge.setVisibility(pItem.isPremiumOnly ? View.VISIBLE : View.GONE);

            // On-demand is checked first, so an item flagged as both on-demand and live shows
            // watch now.
            if (pItem.isOnDemand()) {
                pHolder.buttonText.setText(app.getLocalizedString("video_watch_now"));
            } else if (pItem.isLive()) {
                pHolder.buttonText.setText(app.getLocalizedString("video_watch_live"));
            } else {
                pHolder.buttonText.setText(app.getLocalizedString("video_view_event"));
            }

            pHolder.cardButton.setCardBackgroundColor(pItem.getHighlightColor());

            pHolder.buttonLayout.setOnClickListener(clickListener);
            pHolder.buttonLayout.setTag(pItem);

            String s = app.getLocalizedPair("access_shows_show_button", "access_suffix_button");
            s = s.replace("#SHOW#", pItem.getTitle());
            pHolder.buttonLayout.setContentDescription(s);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // The parent's getItemViewType always returns VIDEO_EVENT, so this branch is the one
        // taken.
        if (viewType == PageItemType.VIDEO_EVENT.getValue()) {
            final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_video_od_event, viewGroup, false);
            return new VideoEventHolder(v);
        }
        return null;
    }
}

/*
 * Shows video events as cards that track live-stream status while on screen. Binding fills the
 * static parts of a row, stores the item on its VideoEventHolder and calls refreshStatus, which
 * sets the button text and the date and live indicators from the event's state. Attaching a row
 * gives its holder a Handler, and refreshStatus then re-posts refreshTask every ten seconds, so
 * the card moves from upcoming to live to past without a rebind. Detaching cancels the pending
 * tick and drops the handler, which ends the loop.
 */
package adapter;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.renvolia.framework.controller.MainApplication;

import java.util.List;

import android.view.LayoutInflater;
import uk.co.freeradio.R;

public class VideoEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by reference on every count and bind, so callers must notify the adapter after changing
     * it.
     */
    public List<VideoEventItem> events;

    public View.OnClickListener clickListener;

    public ListenMainApplication app = (ListenMainApplication) MainApplication.instance;

    public VideoEventAdapter(final List<VideoEventItem> events) {
        this.events = events;
    }

    @Override
    public final int getItemCount() {
        return events.size();
    }

    @Override
    public final int getItemViewType(int pos) {
        return PageItemType.VIDEO_EVENT.getValue();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder pHolder, final int pPosition) {
        final VideoEventItem event = events.get(pPosition);
        final VideoEventHolder hldr = (VideoEventHolder) pHolder;

        // Count, view type and this entry point are final, so subclasses change rows only through
        // bindEvent.
        bindEvent(hldr, event);
    }

    public void bindEvent(final VideoEventHolder pHolder, final VideoEventItem pItem) {
        if (pItem != null && pItem.getImageHeroSmallUrl() != null) {
            Glide.with(app).load(pItem.getImageHeroSmallUrl()).apply(new RequestOptions()).into((pHolder).eventImage);
        } else {
            Glide.with(app).clear(pHolder.eventImage);
        }

        pHolder.titleView.setText(pItem.getTitle());

        pHolder.premiumBadge.setVisibility(pItem.isPremiumOnly ? View.VISIBLE : View.GONE);

        pHolder.dateView.setText(pItem.getLiveStartAtDate());

        // Must come before refreshStatus, which reads the holder's event to pick the button text
        // and indicators.
        pHolder.event = pItem;

        // While the row is detached, refreshHandler is null, so this call only updates the views.
        // Once the row is attached, it also restarts the ten-second timer from now.
        pHolder.refreshStatus();

        pHolder.cardButton.setCardBackgroundColor(pItem.getHighlightColor());

        pHolder.buttonLayout.setOnClickListener(clickListener);
        pHolder.buttonLayout.setTag(pItem);

        String s = app.getLocalizedPair("access_shows_show_button", "access_suffix_button");
        s = s.replace("#SHOW#", pItem.getTitle());
        pHolder.buttonLayout.setContentDescription(s);
    }

    /**
     * Starts the refresh loop when a row becomes visible. The first tick comes 10 s later, and
     * refreshStatus updates the row at once. Once the handler is set, refreshStatus replaces the
     * queued tick with its own, so one loop runs.
     */
    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder pHolder) {
        if (pHolder instanceof VideoEventHolder) {
            final VideoEventHolder hldr = (VideoEventHolder) pHolder;
            hldr.refreshHandler = new Handler();
            hldr.refreshHandler.postDelayed(hldr.refreshTask, 10 * 1000);

            hldr.refreshStatus();
        }
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder pHolder) {
        if (pHolder instanceof VideoEventHolder) {
            final VideoEventHolder hldr = (VideoEventHolder) pHolder;
            // Removes the one pending tick, so the loop stops. With refreshHandler null, later
            // refreshStatus calls from binding no longer re-post.
            hldr.refreshHandler.removeCallbacks(hldr.refreshTask);
            hldr.refreshHandler = null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // getItemViewType only ever reports VIDEO_EVENT, so this branch always inflates the event
        // row.
        if (viewType == PageItemType.VIDEO_EVENT.getValue()) {
            final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_video_event, viewGroup, false);
            return new VideoEventHolder(v);
        }
        return null;
    }

    public static final class VideoEventHolder extends RecyclerView.ViewHolder {

        /**
         * Each holder reads the shared application instance for its localized button labels.
         */
        public ListenMainApplication app = (ListenMainApplication) MainApplication.instance;

        public ImageView eventImage;
        public ImageView premiumBadge;
        public TextView titleView;
        public TextView dateView;

        public LinearLayout streamStatusLayout;
        public TextView streamStatusView;

        public CardView cardButton;
        public FrameLayout buttonLayout;
        public TextView buttonText;
        public LinearLayout liveLayout;

        /**
         * Non-null only between attach and detach. refreshStatus uses this as the sign that the
         * row should keep refreshing.
         */
        public Handler refreshHandler = null;
        /**
         * Set by bindEvent before any refresh; refreshStatus reads it on every tick.
         */
        public VideoEventItem event = null;

        public VideoEventHolder(final View pView) {
            super(pView);
            eventImage = pView.findViewById(R.id.imgEvent);
            premiumBadge = pView.findViewById(R.id.imgPremium);
            titleView = pView.findViewById(R.id.txtEventTitle);
            dateView = pView.findViewById(R.id.txtEventDate);
            streamStatusLayout = pView.findViewById(R.id.lytEventStreamStatus);
            streamStatusView = pView.findViewById(R.id.txtEventStreamStatus);
            buttonText = pView.findViewById(R.id.txtButton);
            liveLayout = pView.findViewById(R.id.lytLive);
            cardButton = pView.findViewById(R.id.carButton);
            buttonLayout = pView.findViewById(R.id.lytButton);
        }

        /**
         * Three states are checked in order. Past events show watch now and hide both the date and
         * the live badge. Live events show watch live with the live badge. Anything else shows
         * view event with the start date. Because isPost is checked first, an event reporting both
         * past and live is treated as past.
         */
        public final void refreshStatus() {
            // Update the stream status indicator
            VideoManager.getInstance().updateLiveStreamStatus(streamStatusLayout, streamStatusView, event);

            // Cards Text
            if (event.isPost()) {
                buttonText.setText(app.getLocalizedString("video_watch_now"));
                dateView.setVisibility(View.GONE);
                liveLayout.setVisibility(View.GONE);
            } else if (event.isLive()) {
                buttonText.setText(app.getLocalizedString("video_watch_live"));
                liveLayout.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.GONE);
            } else {
                buttonText.setText(app.getLocalizedString("video_view_event"));
                liveLayout.setVisibility(View.GONE);
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(event.getLiveStartAtDate());
            }

            // Removing before posting keeps at most one tick queued. For example, attach posts a
            // tick 10 s ahead and then calls this at once, which cancels that tick and posts a new
            // one 10 s from now.
            if (refreshHandler != null) {
                refreshHandler.removeCallbacks(refreshTask);
                refreshHandler.postDelayed(refreshTask, 10 * 1000);
            }
        }

        /**
         * Each run calls refreshStatus, which posts this task again, so the loop repeats every 10
         * s until detach removes it.
         */
        public Runnable refreshTask = new Runnable() {
            @Override
            public void run() {

                refreshStatus();
            }
        };
    }
}

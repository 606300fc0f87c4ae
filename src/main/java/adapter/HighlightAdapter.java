/*
 * Shows a list of EventsVideo highlights as RecyclerView rows, each with a thumbnail, title,
 * duration, optional lock icon and a tappable button area. Every position reports the
 * VIDEO_HIGHLIGHT view type, so onCreateViewHolder always inflates the highlight row and
 * onBindViewHolder can cast each holder to HighlightHolder. Binding uses the shared application
 * instance for image loading, login state and localized text. Taps go to the single clickListener
 * the caller assigns. Binding copies its current value onto each row, so rows bound before it is
 * set keep the old listener.
 */
package adapter;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.video.EventsVideo;
import com.renvolia.framework.controller.MainApplication;

import java.util.List;

import android.view.LayoutInflater;
import uk.co.freeradio.R;

public final class HighlightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read on every count and bind and held by reference, so changes to it show only after the
     * caller notifies the adapter.
     */
    public List<EventsVideo> highlights;

    public View.OnClickListener clickListener;

    public ListenMainApplication app = (ListenMainApplication) MainApplication.instance;

    public HighlightAdapter(final List<EventsVideo> pHighlights) {
        highlights = pHighlights;
    }

    @Override
    public int getItemCount() {
        return highlights.size();
    }

    @Override
    public int getItemViewType(int pos) {
        return PageItemType.VIDEO_HIGHLIGHT.getValue();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder pHolder, final int pPosition) {
        final HighlightHolder hldr = (HighlightHolder) pHolder;
        final EventsVideo event = highlights.get(pPosition);

        // Recycled holders still show their last image, so a missing URL clears any pending Glide
        // request for this view and blanks the drawable; otherwise the new load replaces the old
        // one.
        if (event != null && event.getThumbnailUrl() != null)
            Glide.with(app).load(event.getThumbnailUrl()).apply(new RequestOptions()).into((hldr).thumbnailImage);
        else {
            Glide.with(app).clear(hldr.thumbnailImage);
            hldr.thumbnailImage.setImageDrawable(null);
        }

        hldr.titleView.setText(event.title);
        hldr.durationView.setText(event.getDuration());

        // Show the lock icon if it is not logged in and content is marked as login required
        if (!app.isUserLoggedIn() && event.isLoginRequired()) {
            hldr.lockIcon.setVisibility(View.VISIBLE);
        } else {
            hldr.lockIcon.setVisibility(View.GONE);
        }

        hldr.buttonLayout.setOnClickListener(clickListener);
        // The tag carries the whole EventsVideo, so the shared listener can tell which row was
        // tapped from the clicked view alone.
        hldr.buttonLayout.setTag(event);

        // The localized template has its #SHOW# placeholder replaced by the title, giving the
        // button a spoken label that names this highlight.
        String s = app.getLocalizedPair("access_shows_show_button", "access_suffix_button");
        s = s.replace("#SHOW#", event.title);
        hldr.buttonLayout.setContentDescription(s);
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder pHolder) {
        // Empty overrides: these rows have no per-attachment work.
        return;
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder pHolder) {
        return;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // getItemViewType always returns VIDEO_HIGHLIGHT, so this branch is the one taken.
        if (viewType == PageItemType.VIDEO_HIGHLIGHT.getValue()) {
            final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_video_highlight, viewGroup, false);
            return new HighlightHolder(v);
        }
        return null;
    }

    /**
     * Looks up each child view once, when the row is inflated, so binding only sets values.
     */
    public static final class HighlightHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnailImage;
        public ImageView lockIcon;
        public TextView titleView;
        public TextView durationView;
        public FrameLayout buttonLayout;

        public HighlightHolder(final View pView) {
            super(pView);
            thumbnailImage = pView.findViewById(R.id.imgHighlight);
            lockIcon = pView.findViewById(R.id.imgLock);
            titleView = pView.findViewById(R.id.txtHighlightTitle);
            durationView = pView.findViewById(R.id.txtHighlightDuration);
            buttonLayout = pView.findViewById(R.id.lytButton);
        }
    }
}

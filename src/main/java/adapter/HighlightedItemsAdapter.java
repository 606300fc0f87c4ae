/*
 * Binds the rows of a horizontal list of highlighted shows and podcasts, which PageItemAdapter
 * creates for each highlighted-list row. Each item's type supplies its view type,
 * onCreateViewHolder turns that into a layout and holder, and onBindViewHolder fills the holder
 * from the item's show. Both bound row kinds load one image URL into two image views, set a title,
 * and tag their button with the item so the shared click listener can tell which show was tapped.
 * Divider rows are inflated but never filled in.
 */
package adapter;

import android.view.ViewGroup;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;

import java.util.ArrayList;

import uk.co.freeradio.R;

public final class HighlightedItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is kept by reference, so the adapter always shows its current contents; the owner
     * must notify the adapter after changing it.
     */
    public ArrayList<PageItem> items;
    /**
     * The application object is the Glide context, so image loads follow the application's
     * lifetime rather than any one screen's. It also supplies the localized text.
     */
    public ListenMainApplication app;

    /**
     * Every row's button gets this same listener at bind time, so it must be set before the list
     * is attached; PageItemAdapter does this just before calling setAdapter.
     */
    public View.OnClickListener clickListener;

    public HighlightedItemsAdapter(final ArrayList<PageItem> items) {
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
        // same values, so the two must stay in step.
        return items.get(position).type.getValue();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PageItem item = items.get(position);

        // Each cast relies on onCreateViewHolder having made the matching holder for this type.
        // SHOW_HIGHLIGHTED_DIVIDER has no case, so divider rows keep their inflated layout
        // unchanged.
        switch (item.type) {

            case SHOW_HIGHLIGHTED:
                HighlightedShowSmallViewHolder highlightedShowSmallHolder = (HighlightedShowSmallViewHolder) holder;

                // The same URL feeds both the foreground image and the background. When it is
                // null, both views are cleared so a recycled row does not keep the previous show's
                // picture.
                String highlightedShowImageUrl = item.show.getHighlightedImageUrl();
                if (highlightedShowImageUrl != null) {
                    Glide.with(app).load(highlightedShowImageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(highlightedShowSmallHolder.image);

                    Glide.with(app).load(highlightedShowImageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(highlightedShowSmallHolder.background);
                } else {
                    Glide.with(app).clear(highlightedShowSmallHolder.image);
                    Glide.with(app).clear(highlightedShowSmallHolder.background);
                }
                // The visible text uses the highlighted title, while the transition name and the
                // spoken description below use the plain title.
                highlightedShowSmallHolder.titleText.setText(item.show.getHighlightedTitle());

                highlightedShowSmallHolder.button.setOnClickListener(clickListener);
                // Tagging the whole PageItem lets the listener read the show from the clicked view
                // alone.
                highlightedShowSmallHolder.button.setTag(item);
                // The show title becomes the shared-element transition name for the background
                // image. Two rows whose shows have the same title therefore get the same name.
                highlightedShowSmallHolder.background.setTransitionName(item.show.getTitle());

                // The localized template is expected to hold a #SHOW# placeholder, which the next
                // line swaps for the show title. For example "Open #SHOW#" with the title
                // "Breakfast" becomes "Open Breakfast"; a template without the placeholder is used
                // unchanged.
                String highlightedSmallShowContentDescription = app.getLocalizedPair("access_shows_show_button", "access_suffix_button");
                highlightedSmallShowContentDescription = highlightedSmallShowContentDescription.replace("#SHOW#", item.show.getTitle());

                highlightedShowSmallHolder.button.setContentDescription(highlightedSmallShowContentDescription);

                break;

            case PODCAST_HIGHLIGHTED:
                // Podcast rows are filled exactly like highlighted show rows, reading the same
                // show fields, but through PodcastSmallViewHolder.
                PodcastSmallViewHolder podcastSmallHolder = (PodcastSmallViewHolder) holder;

                String podcastSmallImageUrl = item.show.getHighlightedImageUrl();
                if (podcastSmallImageUrl != null) {
                    Glide.with(app).load(podcastSmallImageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(podcastSmallHolder.image);

                    Glide.with(app).load(podcastSmallImageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(podcastSmallHolder.background);
                } else {
                    Glide.with(app).clear(podcastSmallHolder.image);
                    Glide.with(app).clear(podcastSmallHolder.background);
                }
                podcastSmallHolder.titleText.setText(item.show.getHighlightedTitle());

                podcastSmallHolder.button.setOnClickListener(clickListener);
                podcastSmallHolder.button.setTag(item);
                podcastSmallHolder.background.setTransitionName(item.show.getTitle());

                String smallPodcastContentDescription = app.getLocalizedPair("access_shows_show_button", "access_suffix_button");
                smallPodcastContentDescription = smallPodcastContentDescription.replace("#SHOW#", item.show.getTitle());

                podcastSmallHolder.button.setContentDescription(smallPodcastContentDescription);

                break;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // The view type is matched against enum values in turn. For example, a
        // SHOW_HIGHLIGHTED_DIVIDER item inflates row_show_highlighted_divider into a
        // DividerViewHolder, which binding then skips.
        if (viewType == PageItemType.SHOW_HIGHLIGHTED.getValue()) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_highlighted_small, parent, false);
            return new HighlightedShowSmallViewHolder(itemView);
        } else if (viewType == PageItemType.PODCAST_HIGHLIGHTED.getValue()) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcast_small, parent, false);
            return new PodcastSmallViewHolder(itemView);
        } else if (viewType == PageItemType.SHOW_HIGHLIGHTED_DIVIDER.getValue()) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_highlighted_divider, parent, false);
            return new DividerViewHolder(itemView);
        }

        // Any view type other than these three gets null, so this adapter's items must only use
        // these types.
        return null;
    }

    /**
     * Looks up the row's views once so binding does not search the layout again. The root cast
     * needs row_show_highlighted_small to have a LinearLayout at its top; otherwise construction
     * fails with a ClassCastException.
     */
    public static final class HighlightedShowSmallViewHolder extends RecyclerView.ViewHolder {

        public ImageView background;
        public ImageView image;
        public TextView titleText;
        public FrameLayout button;

        public HighlightedShowSmallViewHolder(final View itemView) {
            super(itemView);

            final LinearLayout root = (LinearLayout) itemView;
            background = itemView.findViewById(R.id.imgShowBack);
            image = itemView.findViewById(R.id.imgShow);
            titleText = itemView.findViewById(R.id.txtTitle);
            button = itemView.findViewById(R.id.lytButton);
        }
    }

    /**
     * The same lookups as the highlighted show holder. Here the row_podcast_small root must be a
     * CardView for the cast to succeed.
     */
    public static final class PodcastSmallViewHolder extends RecyclerView.ViewHolder {

        public ImageView background;
        public ImageView image;
        public TextView titleText;
        public FrameLayout button;

        public PodcastSmallViewHolder(final View itemView) {
            super(itemView);

            final CardView card = (CardView) itemView;
            background = itemView.findViewById(R.id.imgShowBack);
            image = itemView.findViewById(R.id.imgShow);
            titleText = itemView.findViewById(R.id.txtTitle);
            button = itemView.findViewById(R.id.lytButton);
        }

    }

    /**
     * Has no fields because divider rows are never bound.
     */
    public static final class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(final View itemView) {
            super(itemView);
        }
    }

}

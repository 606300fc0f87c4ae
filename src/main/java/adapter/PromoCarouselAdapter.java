/*
 * Drives a looping carousel of promo images. getItemCount reports a thousand times the real item
 * count and each lookup takes the position modulo that count, so scrolling runs past the same
 * items many times over. Each promo row loads its image, shows a premium badge when the block
 * needs it, sets a spoken description, and passes its block to the shared click listener as the
 * button's tag.
 */
package adapter;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;

import java.util.ArrayList;

import uk.co.freeradio.R;

public final class PromoCarouselAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the image, badge and button of one promo slide.
     */
    public static final class PromoViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView premiumBadge;
        public FrameLayout button;

        public PromoViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imgPromo);
            premiumBadge = itemView.findViewById(R.id.imgPremium);
            button = itemView.findViewById(R.id.lytButton);
        }
    }

    /**
     * Divider rows have no views to bind.
     */
    public static final class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public ListenMainApplication app = ListenMainApplication.getInstance();

    /**
     * Held as given; an empty list gives a count of zero, so the modulo lookups below never run
     * against it.
     */
    public ArrayList<PageItem> items;

    public View.OnClickListener clickListener;

    public PromoCarouselAdapter(ArrayList<PageItem> items) {
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        // Example: 3 items give 3000 positions, and position 1501 maps to 1501 % 3 = 1, the second
        // item.
        return 1000 * items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The modulo makes each position report the view type of the real item it shows.
        final PageItem item = items.get(position % items.size());
        return item.type.getValue();
    }

    @Override
    public final void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder viewHolder,
            int position) {
        final PageItem item = items.get(position % items.size());
        switch (item.type) {
            case PROMO_TOP: {
                final PromoViewHolder showHighlightedViewHolder = (PromoViewHolder)viewHolder;
                final String imageUrl = item.block.getHighlightedImageUrl();
                // When the URL is null, any pending load is cancelled and the image is emptied.
                if (imageUrl != null) {
                    Glide.with(app)
                            .load(imageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(showHighlightedViewHolder.image);
                } else {
                    Glide.with(app).clear(showHighlightedViewHolder.image);
                    showHighlightedViewHolder.image.setImageDrawable(null);
                }
                // Badge visibility is reset on every bind, so a recycled slide never keeps the
                // previous block's badge.
                showHighlightedViewHolder.premiumBadge.setVisibility(item.block.isPremiumOnly ? View.VISIBLE : View.GONE);
                showHighlightedViewHolder.button.setOnClickListener(clickListener);
                // The block tag tells the shared listener which promo was tapped.
                showHighlightedViewHolder.button.setTag(item.block);

                // The string from getLocalizedPair has its #TITLE# placeholder replaced with the
                // block title to form the button's spoken description.
                final String accessPromoButton = app.getLocalizedPair("access_home_promo_button", "access_suffix_button");
                String accessString = accessPromoButton.replace("#TITLE#", item.block.title);
                showHighlightedViewHolder.button.setContentDescription(accessString);
                break;
            }
            // Divider items bind nothing.
            default:
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull final ViewGroup parent,
            int viewType) {
        // Only promo and divider types get a holder here.
        if (viewType == PageItemType.PROMO_TOP.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_promo_top, parent, false);
            return new PromoViewHolder(view);
        }
        else if (viewType == PageItemType.SHOW_HIGHLIGHTED_DIVIDER.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_highlighted_divider, parent, false);
            return new DividerViewHolder(view);
        }
        else return null;
    }
}

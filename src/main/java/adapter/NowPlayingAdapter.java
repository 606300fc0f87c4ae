/*
 * Binds a mixed list of page items into rows for a now-playing screen: audible cards, a sign-in
 * card, a view-all link, a loading message and two sizes of divider. getItemViewType turns each
 * item's type into an int, onCreateViewHolder inflates the layout and holder for that int, and
 * onBindViewHolder casts the recycled holder back by the item's type, so all three must keep the
 * same mapping. The caller supplies the list, the card colour and the three click listeners
 * through public fields, which are read at bind time. Audible buttons carry their bound item as
 * the view's tag.
 */
package adapter;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;

import java.util.ArrayList;

import uk.co.freeradio.R;

public final class NowPlayingAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the views of an audible card row; the inflated root itself is cast to CardView, so the
     * layout's top element must be a CardView.
     */
    public static final class AudibleViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public ImageView image;
        public ImageView premiumBadge;
        public TextView title;
        public TextView info;
        public FrameLayout button;

        public AudibleViewHolder(@NonNull View itemView) {
            super(itemView);
            card = (CardView) itemView;
            image = itemView.findViewById(R.id.imgAudible);
            premiumBadge = itemView.findViewById(R.id.imgPremium);
            title = itemView.findViewById(R.id.txtTitle);
            info = itemView.findViewById(R.id.txtInfo);
            button = itemView.findViewById(R.id.lytButton);
        }
    }

    /**
     * Holds the views of the sign-in card; as with the audible row, the layout's root is cast to
     * CardView.
     */
    public static final class SignInViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView title;
        public FrameLayout button;

        public SignInViewHolder(@NonNull View itemView) {
            super(itemView);
            card = (CardView) itemView;
            title = itemView.findViewById(R.id.txtTitle);
            button = itemView.findViewById(R.id.lytButton);
        }
    }

    public static final class ViewAllViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public ViewAllViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtTitle);
        }
    }

    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtTitle);
        }
    }

    /**
     * Divider rows show only their layout and are never bound, so this holder keeps no views.
     */
    public static final class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Application instance used as the Glide context and as the source of localized strings.
     */
    public ListenMainApplication app = ListenMainApplication.getInstance();
    /**
     * The list is kept as passed in, not copied, so a caller that changes it must notify the
     * adapter before rows update.
     */
    public ArrayList<PageItem> items;
    /**
     * Base colour for audible and sign-in cards, read on every bind and darkened before use; the
     * default 0 has zero brightness, so cards come out opaque black until it is set.
     */
    public int cardColor = 0;

    /**
     * Shared by every audible button; the listener can find the clicked item from the button's
     * tag, set at bind time.
     */
    public View.OnClickListener audibleClickListener;
    public View.OnClickListener viewAllClickListener;
    public View.OnClickListener signInClickListener;

    public NowPlayingAdapter(ArrayList<PageItem> items) {
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The item's type enum becomes the int view type RecyclerView uses to pool and reuse
        // holders.
        final PageItem item = items.get(position);
        return item.type.getValue();
    }

    @Override
    public final void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder viewHolder,
            int position) {
        final PageItem item = items.get(position);
        switch (item.type) {
            case AUDIBLE: {
                final AudibleViewHolder audibleViewHolder = (AudibleViewHolder)viewHolder;
                final AudibleItem audible = item.audible;
                // darken the card colour to 80% brightness
                final float[] hsv = new float[3];
                Color.colorToHSV(cardColor, hsv);
                // Example: for white, V is 1.0 and becomes 0.8, so each channel drops from 255 to
                // 204, giving 0xFFCCCCCC.
                hsv[2] *= 0.8f;
                audibleViewHolder.card.setCardBackgroundColor(Color.HSVToColor(hsv));
                final String imageUrl = audible.getImageUrl();
                // A recycled holder may still show the previous item's image, so a null URL clears
                // the image rather than leaving it.
                if (imageUrl != null) {
                    Glide.with(app)
                            .load(imageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(audibleViewHolder.image);
                }
                else audibleViewHolder.image.setImageBitmap(null);
                // GONE removes the badge from the layout, so the other views can take its space.
                audibleViewHolder.premiumBadge.setVisibility(audible.isPremiumOnly ? View.VISIBLE : View.GONE);
                // The title is trimmed for display only; the spoken description below uses the
                // untrimmed title.
                audibleViewHolder.title.setText(audible.title.trim());
                audibleViewHolder.info.setText(audible.getInfo());
                audibleViewHolder.button.setOnClickListener(audibleClickListener);
                // The tag lets the shared listener tell which item's button was clicked.
                audibleViewHolder.button.setTag(audible);

                // The localized template holds a #TITLE# placeholder that is replaced with the
                // item title to form the button's spoken description.
                final String accessAudibleButton = app.getLocalizedString("access_now_playing_audible_button");
                String accessString = accessAudibleButton.replace("#TITLE#", audible.title);
                audibleViewHolder.button.setContentDescription(accessString);
                break;
            }
            case SIGN_IN_BUTTON: {
                final SignInViewHolder signInViewHolder = (SignInViewHolder)viewHolder;
                final String title = item.title;
                // darken the card colour to 80% brightness
                final float[] hsv = new float[3];
                Color.colorToHSV(cardColor, hsv);
                hsv[2] *= 0.8f;
                signInViewHolder.card.setCardBackgroundColor(Color.HSVToColor(hsv));
                signInViewHolder.title.setText(title.trim());
                // Here the listener goes on the title text, not on the card's button view.
                signInViewHolder.title.setOnClickListener(signInClickListener);
                break;
            }
            case VIEW_ALL_BUTTON: {
                final ViewAllViewHolder viewAllViewHolder = (ViewAllViewHolder)viewHolder;
                final String title = item.title;
                viewAllViewHolder.title.setText(title.trim());
                viewAllViewHolder.title.setOnClickListener(viewAllClickListener);
                break;
            }
            case LOADING_RELATED: {
                final LoadingViewHolder loadingViewHolder = (LoadingViewHolder)viewHolder;
                final String title = item.title;
                // Loading rows show only their text and get no click listener.
                loadingViewHolder.title.setText(title.trim());
                break;
            }
            // Both divider types fall through here and keep whatever their layout shows.
            default:
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull final ViewGroup parent,
            int viewType) {
        // Each branch inflates with attachToRoot false, because RecyclerView adds the row to the
        // parent itself.
        if (viewType == PageItemType.AUDIBLE.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_now_playing_audible, parent, false);
            return new AudibleViewHolder(view);
        }
        else if (viewType == PageItemType.SIGN_IN_BUTTON.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_now_playing_sign_in, parent, false);
            return new SignInViewHolder(view);
        }
        else if (viewType == PageItemType.VIEW_ALL_BUTTON.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_now_playing_view_all, parent, false);
            return new ViewAllViewHolder(view);
        }
        else if (viewType == PageItemType.LOADING_RELATED.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_now_playing_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        else if (viewType == PageItemType.LARGE_DIVIDER.getValue()) {
            // Both divider sizes share DividerViewHolder and differ only in the layout inflated.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_now_playing_large_divider, parent, false);
            return new DividerViewHolder(view);
        }
        else if (viewType == PageItemType.VERY_LARGE_DIVIDER.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_now_playing_very_large_divider, parent, false);
            return new DividerViewHolder(view);
        }
        else return null;
    }
}

/*
 * Binds a list of on-demand audio items into RecyclerView rows, and AudibleItemDiffCallback diffs
 * each submitted list against the current one. onBindViewHolder fills a
 * ContinueListeningViewHolder from each item: artwork through Glide, the title, view tags that
 * hand the item to the shared click listeners, and an artwork colour filter chosen by whether the
 * item has expired. The adapter keeps the RecyclerView it is attached to, so onCurrentListChanged
 * can scroll back to the first row a second after the list changes; detaching clears that
 * reference. Row attach and detach calls refresh the holder or stop its pending update.
 */
package adapter;

import android.view.ViewGroup;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.view.LayoutInflater;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import analytics2.AudibleItemDiffCallback;
import analytics2.PlaybackProgressBinder;


import java.util.List;

import uk.co.freeradio.R;

public final class AudibleOnDemandAdapter extends androidx.recyclerview.widget.ListAdapter<AudibleOnDemandItem, RecyclerView.ViewHolder>
{
    /**
     * Taken from the framework singleton and cast; the cast throws ClassCastException if that
     * instance is not a ListenMainApplication.
     */
    public ListenMainApplication application = (ListenMainApplication) MainApplication.instance;
    /**
     * Holds the RecyclerView while attached and is null otherwise; the delayed scroll in
     * onCurrentListChanged checks it before posting and again when it runs.
     */
    public RecyclerView recyclerView;

    /**
     * Both listeners are read at bind time, so assign them before rows are bound; a row bound
     * earlier keeps whatever value the field held then.
     */
    public View.OnClickListener onItemClickListener;
    public View.OnClickListener onActionClickListener;

    public AudibleOnDemandAdapter()
    {
        super(new AudibleItemDiffCallback());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        AudibleOnDemandItem item = getItem(position);

        ColorMatrix colorMatrix = new ColorMatrix();
        // The cast holds because getItemViewType always returns 0, and for that type
        // onCreateViewHolder builds a ContinueListeningViewHolder.
        ContinueListeningViewHolder vh = (ContinueListeningViewHolder) holder;
        // The artwork is center-cropped and then rounded with a 16-pixel corner radius.
        Glide.with(application).load(item.imageUrl).transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(16))).apply(new RequestOptions()).into(vh.artwork);
        vh.titleText.setText(item.title.trim());
        vh.onDemandItem = item;

        // Expired rows are greyed out and show zero progress. No play listeners are set on them,
        // but their tags, info text and action listener are set for this item.
        if (item.isExpired())
        {
            vh.titleText.setTextColor(application.getResources().getColor(R.color.grey_777));
            vh.infoText.setTextColor(application.getResources().getColor(R.color.grey_777));
            // Saturation 0 turns the artwork grey; the filter is applied to the artwork after both
            // branches.
            colorMatrix.setSaturation(0);
            vh.progressBar.setProgress(0);
            vh.playButton.setTag(item);
            vh.premiumIcon.setTag(item);
            vh.infoText.setText("");
            vh.buttonLayout.setOnClickListener(onActionClickListener);
            vh.buttonLayout.setTag(item);
            vh.buttonLayout.setContentDescription(application.getLocalizedPair("access_audibles_audible_button", "access_suffix_button").replace("#TITLE#", item.title));
        }
        else
        {
            vh.titleText.setTextColor(application.getResources().getColor(R.color.grey_555));
            vh.infoText.setTextColor(application.getResources().getColor(R.color.grey_555));
            colorMatrix.setSaturation(1);
            AppLog.debug("STATE " + item.title + ": " + application.isPlayingOnDemand(item));
            vh.playButton.setTag(item);
            vh.playButton.setOnClickListener(onItemClickListener);
            AppLog.debug("STATE " + item.title + ": " + application.isPlayingOnDemand(item));
            // Non-premium users see the premium icon instead of the play controls for premium-only
            // items; the icon gets the same tag and listener below, so a tap on it still reaches
            // onItemClickListener.
            if (!application.isPremiumUser() && item.isPremiumOnly) {
                vh.playButton.setVisibility(View.GONE);
                vh.playBackground.setVisibility(View.GONE);
                vh.premiumIcon.setVisibility(View.VISIBLE);
            } else {
                vh.playButton.setVisibility(View.VISIBLE);
                vh.playBackground.setVisibility(View.VISIBLE);
                vh.premiumIcon.setVisibility(View.GONE);
                // The pause or play icon shows the playback state at the moment of binding.
                if (application.isPlayingOnDemand(item))
                {
                    vh.playButton.setImageResource(R.drawable.pause_small);
                }
                else
                {
                    vh.playButton.setImageResource(R.drawable.play_small);
                }
            }
            vh.premiumIcon.setTag(item);
            vh.premiumIcon.setOnClickListener(onItemClickListener);
            PlaybackProgressBinder.bindProgress(vh.infoText, vh.progressBar, item);
            vh.buttonLayout.setOnClickListener(onActionClickListener);
            vh.buttonLayout.setTag(item);
            // #TITLE# in the localized pattern is replaced with the item title, so a pattern such
            // as "Options for #TITLE#" reads "Options for Morning Show" for an item titled Morning
            // Show.
            String contentDescription = application.getLocalizedPair("access_audibles_audible_button", "access_suffix_button").replace("#TITLE#", item.title);
            vh.buttonLayout.setContentDescription(contentDescription);
        }

        // A new matrix is built on every bind, so a recycled row never keeps the previous item's
        // saturation.
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        vh.artwork.setColorFilter(filter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder vh = null;
        // Only type 0 is inflated; any other type would leave vh null, and getItemViewType only
        // produces 0.
        if (viewType == 0)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_continue_listening_audible, parent, false);
            vh = new ContinueListeningViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        this.recyclerView = null;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every row uses the single continue-listening layout.
        return 0;
    }
    
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        if (holder instanceof ContinueListeningViewHolder)
        {
            ContinueListeningViewHolder vh = (ContinueListeningViewHolder) holder;
            vh.refresh();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        if (holder instanceof ContinueListeningViewHolder) {
            ContinueListeningViewHolder vh = (ContinueListeningViewHolder) holder;
            // Drops the holder's item and removes its pending updateRunnable before discarding the
            // handler, so no update is left queued for a row that is off screen.
            vh.audibleItem = null;
            vh.handler.removeCallbacks(vh.updateRunnable);
            vh.handler = null;
        }
    }

    @Override
    public void onCurrentListChanged(List<AudibleOnDemandItem> previousList, List<AudibleOnDemandItem> currentList)
    {
        // The delayed scroll runs only when the list actually changed while attached.
        if (recyclerView != null && !previousList.equals(currentList))
        {
            // Waits one second, then smooth-scrolls to position 0; the null check inside covers
            // the adapter being detached during that second.
            recyclerView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (recyclerView != null)
                    {
                        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                        manager.smoothScrollToPosition(recyclerView, null, 0);
                    }
                }
            }, 1000);
        }
    }
}

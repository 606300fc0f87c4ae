package analytics2;

import androidx.recyclerview.widget.DiffUtil;

import com.bratebex.listen.model.AudibleOnDemandItem;

// Required for optimization of RecyclerView by checking for the differences between items when dataset is refreshed
public final class AudibleItemDiffCallback extends DiffUtil.ItemCallback {

    /**
     * Both checks use equals, so item identity and content are treated the same.
     */
    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        return (((AudibleOnDemandItem) oldItem).equals((AudibleOnDemandItem) newItem));
    }

    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        return (((AudibleOnDemandItem) oldItem).equals((AudibleOnDemandItem) newItem));
    }
}

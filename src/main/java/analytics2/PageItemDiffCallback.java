package analytics2;

import androidx.recyclerview.widget.DiffUtil;

import com.bratebex.listen.model.PageItem;

// Required for optimization of RecyclerView by checking for the differences between items when dataset is refreshed
/**
 * Items count as the same and as having the same contents exactly when equals holds.
 */
public final class PageItemDiffCallback extends DiffUtil.ItemCallback {

    /**
     * Both checks use equals, so identity and content match alike.
     */
    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        // Both callbacks cast without checking, so a non-PageItem entry throws ClassCastException.
        return (((PageItem) oldItem).equals((PageItem) newItem));
    }

    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        return (((PageItem) oldItem).equals((PageItem) newItem));
    }

}

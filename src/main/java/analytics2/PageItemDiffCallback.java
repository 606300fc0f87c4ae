package analytics2;

import androidx.recyclerview.widget.DiffUtil;

import com.bratebex.listen.model.PageItem;

// Required for optimization of RecyclerView by checking for the differences between items when dataset is refreshed
public final class PageItemDiffCallback extends DiffUtil.ItemCallback {

    /**
     * Both checks use equals, so identity and content match alike.
     */
    @Override
    public final boolean a(Object oldItem, Object newItem) {
        return (((PageItem) oldItem).equals((PageItem) newItem));
    }

    @Override
    public final boolean b(Object oldItem, Object newItem) {
        return (((PageItem) oldItem).equals((PageItem) newItem));
    }

}

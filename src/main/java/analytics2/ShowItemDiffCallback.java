/*
 * Tells a RecyclerView differ how to compare show items; both checks use ShowItem.equals, and a
 * non-ShowItem element throws ClassCastException.
 */
package analytics2;

import androidx.recyclerview.widget.DiffUtil;

import com.bratebex.listen.model.ShowItem;

public final class ShowItemDiffCallback extends DiffUtil.ItemCallback {
    @Override
    public final boolean areItemsTheSame(Object first, Object second) {
        return ((ShowItem) first).equals((ShowItem) second);
    }

    @Override
    public final boolean areContentsTheSame(Object first, Object second) {
        return ((ShowItem) first).equals((ShowItem) second);
    }
}

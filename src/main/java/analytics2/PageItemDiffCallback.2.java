package analytics2;

import androidx.recyclerview.widget.DiffUtil;

import com.bratebex.listen.model.PageItem;

/**
 * Items count as the same and as having the same contents exactly when equals holds.
 */
public final class PageItemDiffCallback extends DiffUtil.ItemCallback {
    @Override
    public final boolean a(Object first, Object second) {
        // Both callbacks cast without checking, so a non-PageItem entry throws ClassCastException.
        return ((PageItem) first).equals((PageItem) second);
    }

    @Override
    public final boolean b(Object first, Object second) {
        return ((PageItem) first).equals((PageItem) second);
    }
}

/*
 * Delete-button handler for subscription rows. It reads the PageItem tag set at bind, finds its
 * position in the adapter's current list and passes that position to removeWithUndo.
 */
package adapter;

import android.view.View;

import com.bratebex.listen.model.PageItem;

public final class UnsubscribeClickListener implements View.OnClickListener {

    public final SubscriptionsAdapter adapter;

    public UnsubscribeClickListener(final SubscriptionsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final View v) {
        final PageItem item = (PageItem) v.getTag();
        item.toString();
        // indexOf compares with PageItem equality and returns -1 when the item is gone, which
        // removeWithUndo ignores.
        final int pos = adapter.getCurrentList().indexOf(item);
        adapter.removeWithUndo(pos);
    }

}

/*
 * Reapplies the shared offset to a list that has been bound again. The offset is zeroed first
 * because scrollBy's onScrolled callbacks add the scrolled distance back.
 */
package adapter;

public final class RestoreScrollRunnable implements Runnable {

    public final PageItemAdapter.HighlightedListViewHolder holder;

    public RestoreScrollRunnable(final PageItemAdapter.HighlightedListViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        final int restoredScrollOffset = PageItemAdapter.scrollOffset;

        PageItemAdapter.scrollOffset = 0;

        holder.list.scrollBy(restoredScrollOffset, 0);
    }

}

/*
 * Smooth-scrolls a highlighted list back to its first item. PageItemAdapter posts this one second
 * after the first list jumps to item 1.
 */
package adapter;

public final class ResetScrollRunnable implements Runnable {

    public final PageItemAdapter.HighlightedListViewHolder holder;

    public ResetScrollRunnable(final PageItemAdapter.HighlightedListViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.list.smoothScrollToPosition(0);
    }

}

package adapter;

/**
 * Meant to be posted after layout, since getLineCount returns 0 before the title has been laid
 * out.
 */
public final class MaxLinesUpdater implements Runnable {

    public final PageItemAdapter.HighlightedShowViewHolder holder;

    public MaxLinesUpdater(final PageItemAdapter.HighlightedShowViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Any count other than 2, including 0 before layout, gives the description 3 lines.
        final int lines = holder.titleText.getLineCount();

        // Set description line count based on the lines used by title
        if (lines == 2) {
            // We can show 2 lines of description
            holder.descriptionText.setMaxLines(2);
        } else {
            // We can show 3 lines of description
            holder.descriptionText.setMaxLines(3);
        }
    }
}

/*
 * Runnable posted by ShowsBaseFragment.update that rebuilds the fragment's page items from the
 * shows feed and redraws the whole list.
 */
package app.ui;

public final class ShowsFeedRefreshTask implements Runnable {
    public final ShowsBaseFragment showsFragment;

    public ShowsFeedRefreshTask(ShowsBaseFragment fragment) {
        this.showsFragment = fragment;
    }

    @Override
    public final void run() {
        // Update show page adapter
        showsFragment.pageManager.updateItems(showsFragment.application.showsFeed.getShows(), showsFragment.application.showsFeed.getHighlightedShows());
        showsFragment.adapter.notifyDataSetChanged();
    }
}

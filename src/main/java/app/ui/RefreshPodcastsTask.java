/*
 * Rebuilds the podcasts fragment's page items from the shows feed and redraws its adapter;
 * PodcastsFragment.update posts it on each feed change.
 */
package app.ui;

public final class RefreshPodcastsTask implements Runnable {
    public final PodcastsFragment fragment;

    public RefreshPodcastsTask(PodcastsFragment podcastsFragment) {
        this.fragment = podcastsFragment;
    }

    @Override
    public final void run() {
        this.fragment.pageManager.updateItems(this.fragment.application.showsFeed.getPodcastsByRecent());
        this.fragment.adapter.notifyDataSetChanged();
    }
}

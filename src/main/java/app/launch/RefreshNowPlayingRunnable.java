/*
 * Reloads all on-demand items in the feed, rebuilds the page list from that feed and tells the
 * adapter to redraw. Any exception is swallowed and ends the refresh silently.
 */
package app.launch;

import com.bratebex.listen.controller.activity.NowPlayingActivity;

public final class RefreshNowPlayingRunnable implements Runnable {

    public final NowPlayingActivity activity;


    public RefreshNowPlayingRunnable(NowPlayingActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        try {
            if (activity.app != null) {
                activity.app.audiblesFeed.updateAllAudibles();
                String stationId = null;
                // The current station's id is passed only when the on-demand playlist is empty;
                // otherwise null is passed.
                if (activity.app.onDemandPlaylist.size() == 0) {
                    stationId = activity.app.currentStation.getId();
                }
                activity.pageManager.updateItems(activity.app.audiblesFeed, stationId);
                activity.itemsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }
}

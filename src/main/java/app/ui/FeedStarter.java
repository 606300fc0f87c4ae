/*
 * Background job that restarts an AudiblesFragment's feed. After a one-second pause it binds the
 * fragment's show to the feed, stops any current load, resets the interval and error limit, sets
 * the show's audibles URL, then starts loading.
 */
package app.ui;

import analytics2.ApiUrls;

public final class FeedStarter implements Runnable {
    public final AudiblesFragment fragment;
    public FeedStarter(AudiblesFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        try {
            // An interrupt only cuts the wait short; the feed is still started.
            Thread.sleep(1000);
        } catch (Exception e) {}
        fragment.feed.setShow(fragment.show);
        fragment.feed.stopFeed();
        fragment.feed.setUpdateInterval(-1);
        fragment.feed.setMaxLoadErrors(0);
        fragment.feed.setUrl(ApiUrls.audiblesUrl(fragment.show));
        final String url = ApiUrls.audiblesUrl(fragment.show);
        fragment.feed.startFeed();
    }
}

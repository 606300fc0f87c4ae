/*
 * Wraps one of two deferred jobs in a Runnable and picks between them by kind when it runs. For
 * playback, play chooses the primary or fallback URL, stores the matching title in
 * currentSubtitle, resolves a playlist entry when NetworkUtils.matches is false, and passes the
 * URL on for decoration.
 */
package app.ui;

import com.renvolia.framework.player.StreamingServiceBinder;
import util.NetworkUtils;

/**
 * Deferred work chosen by kind: 0 refreshes a SearchResultsFragment; any other value starts
 * playback on a StreamingServiceBinder. The target must match the kind, or the cast fails.
 */
public final class DeferredRunnable implements Runnable
{
    public final int    kind;
    public final Object target;

    public DeferredRunnable(final Object target, final int kind)
    {
        this.kind   = kind;
        this.target = target;
    }

    @Override
    public void run()
    {
        switch (kind)
        {
            case 0:
                refreshResults();
                break;

            default:
                play();
                break;
        }
    }

    private void refreshResults()
    {
        ((SearchResultsFragment)target).refreshResults();
    }

    private void play()
    {
        final StreamingServiceBinder binder = (StreamingServiceBinder)target;

        String streamUrl;
        // currentSubtitle is assigned inside the matches call, so it changes on every run, even
        // when matches returns false.
        if (binder.fallbackUrl == null || binder.useStreamUrl)
        {
            if (NetworkUtils.matches(binder.currentSubtitle = binder.defaultSubtitle, binder.streamUrl))
            {
                streamUrl = binder.streamUrl;
            }
            else
            {
                // A URL that does not match is resolved against the binder's current
                // playlistIndex.
                streamUrl = binder.resolvePlaylistEntry(binder.playlistIndex, binder.streamUrl, true);
            }
        }
        else
        {
            if (NetworkUtils.matches(binder.currentSubtitle = binder.alternateTitle, binder.fallbackUrl))
            {
                streamUrl = binder.fallbackUrl;
            }
            else
            {
                streamUrl = binder.resolvePlaylistEntry(binder.playlistIndex, binder.fallbackUrl, true);
            }
        }

        // Without an event listener, the undecorated URL goes straight to onUrlDecorationFailed.
        if (binder.eventListener == null)
        {
            binder.onUrlDecorationFailed(streamUrl);
        }
        else
        {
            binder.eventListener.decorateLiveUrl(streamUrl, binder);
        }
    }
}

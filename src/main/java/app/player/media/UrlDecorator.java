/*
 * Rewrites on-demand or live URLs, reporting the result through the given callback.
 */
package app.player.media;

public interface UrlDecorator {

    void decorateOnDemandUrl(final String url, final UrlDecorationCallback callback);

    void decorateLiveUrl(final String url, final UrlDecorationCallback callback);
}

/*
 * Receives the outcome of a URL decoration, either the new URL or a failure.
 */
package app.player.media;

public interface UrlDecorationCallback {

    void onUrlDecorated(final String newUrl);

    void onUrlDecorationFailed(final String newUrl);
}

/*
 * PlayerCallback that also receives a resolved URL through onUrlResolved.
 */
package app.player.media;

import com.renvolia.framework.player.PlayerCallback;

public interface UrlResolverCallback extends PlayerCallback {

    void onUrlResolved(final String newUrl);
}

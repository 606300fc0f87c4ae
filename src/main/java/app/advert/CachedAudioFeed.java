package app.advert;

import java.io.InputStream;

/**
 * Reports the cached file path, or the URL when nothing was cached, instead of parsing the body.
 */
public final class CachedAudioFeed extends Feed {
    @Override // app.advert.Feed
    public final void parseData(InputStream inputStream) {
        String pathFromCache = getPathFromCache();
        if (pathFromCache == null) {
            pathFromCache = getUrl();
        }
        setChanged();
        notifyObservers(pathFromCache);
    }

    @Override // app.advert.Feed
    public final void setContentType() {
        addHeader("Accept", "audio/*");
    }
}

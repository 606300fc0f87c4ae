package app.player.media;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Data source factory that always returns the same provider instance rather than a new source on
 * each call.
 */
public final class DataSourceFactoryAdapter implements DataSource.Factory {

    public final ExoAudioPlayer provider;

    public DataSourceFactoryAdapter(final ExoAudioPlayer provider) {
        this.provider = provider;
    }

    @Override
    public final DataSource createDataSource() {
        return provider;
    }
}

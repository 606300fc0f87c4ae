/*
 * Adapts one DataSource into a DataSource.Factory; every createDataSource call returns that same
 * instance rather than a new one.
 */
package app.player.media;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DataSourceFactoryAdapter implements DataSource.Factory {

    public final DataSource provider;

    public DataSourceFactoryAdapter(final DataSource provider) {
        this.provider = provider;
    }

    @Override
    public final DataSource createDataSource() {
        return provider;
    }
}

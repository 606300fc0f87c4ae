package db;

import android.content.Context;

import app.analytics.EncryptedRowStore;

import com.norrilor.serendipity.internal.storage.model.ContainerClassification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The socio-economic classifications fetched per tile, cached so a tile is looked up once.
 */
public final class ClassificationDatabase extends EncryptedRowStore {

    private static final RowKey KEY = new RowKey() {
        @Override
        public String key(final Object item) {
            final ContainerClassification classification = (ContainerClassification) item;
            return classification.getTileId() + ":" + classification.getPostcode();
        }

        @Override
        public long timestamp(final Object item) {
            return ((ContainerClassification) item).getLastUsed();
        }
    };

    public ClassificationDatabase(final Context context) {
        super(context, "cv_classification.db", "classification_table");
    }

    public void insertClassifications(final List<ContainerClassification> classifications) {
        putRows(classifications, KEY, false);
    }

    /** Removes from the list the tiles that already have classifications cached. */
    public void removeCachedTiles(final List<String> tiles) {
        final Iterator<String> iterator = tiles.iterator();
        while (iterator.hasNext()) {
            if (!getClassifications(iterator.next()).isEmpty()) {
                iterator.remove();
            }
        }
    }

    public ArrayList<ContainerClassification> getClassifications(final String tile) {
        return getRows(ContainerClassification.class, "row_key LIKE ?", new String[]{tile + ":%"}, null);
    }
}

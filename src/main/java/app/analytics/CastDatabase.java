package app.analytics;

import android.content.Context;

import com.norrilor.serendipity.internal.modules.poi.model.ContainerClientPoi;

import java.util.ArrayList;
import java.util.List;

/**
 * The client points of interest fetched for the user's tiles, keyed by id and set.
 */
public final class CastDatabase extends EncryptedRowStore {

    private static final RowKey KEY = new RowKey() {
        @Override
        public String key(final Object item) {
            final ContainerClientPoi poi = (ContainerClientPoi) item;
            return poi.getSetId() + ":" + poi.getPoiId();
        }

        @Override
        public long timestamp(final Object item) {
            return System.currentTimeMillis();
        }
    };

    public CastDatabase(final Context context) {
        super(context, "pois.db", "client_poi_table");
    }

    public void insertPois(final List<ContainerClientPoi> pois) {
        putRows(pois, KEY, false);
    }

    /** The points of the set (tag) that lie in one of the given tiles. */
    public ArrayList<ContainerClientPoi> getPoisForTag(final String tag, final List<String> trees) {
        final ArrayList<ContainerClientPoi> pois = new ArrayList<>();
        for (final ContainerClientPoi poi : getRows(ContainerClientPoi.class, "row_key LIKE ?", new String[]{tag + ":%"}, null)) {
            if (tag.equals(poi.getSetId()) && (trees == null || trees.contains(poi.getTileId()))) {
                pois.add(poi);
            }
        }
        return pois;
    }

    /** The points (of any set) that lie in one of the given tiles. */
    public ArrayList<ContainerClientPoi> getPoisForTiles(final List<String> tiles) {
        final ArrayList<ContainerClientPoi> pois = new ArrayList<>();
        for (final ContainerClientPoi poi : getRows(ContainerClientPoi.class, null, null, null)) {
            if (tiles != null && tiles.contains(poi.getTileId())) {
                pois.add(poi);
            }
        }
        return pois;
    }

    /** The points of any of the given sets (labels). */
    public ArrayList<ContainerClientPoi> getPoisByLabels(final List<String> labels) {
        final ArrayList<ContainerClientPoi> pois = new ArrayList<>();
        for (final ContainerClientPoi poi : getRows(ContainerClientPoi.class, null, null, null)) {
            if (labels != null && labels.contains(poi.getSetId())) {
                pois.add(poi);
            }
        }
        return pois;
    }
}

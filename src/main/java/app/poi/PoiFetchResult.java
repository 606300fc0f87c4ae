package app.poi;

import com.norrilor.serendipity.internal.modules.poi.model.ContainerClientPoi;

import java.util.ArrayList;

/**
 * The client points of interest fetched for one set (tag).
 */
public final class PoiFetchResult {
    public final String tag;
    public final ArrayList<ContainerClientPoi> pois;

    public PoiFetchResult(final String tag, final ArrayList<ContainerClientPoi> pois) {
        this.tag = tag;
        this.pois = pois;
    }
}

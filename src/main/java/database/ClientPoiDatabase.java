package database;

import android.content.Context;

import app.analytics.CastDatabase;

import com.norrilor.serendipity.internal.modules.poi.model.ContainerClientPoi;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the stored client points of interest by set (label).
 */
public final class ClientPoiDatabase {
    public final Context context;

    public ClientPoiDatabase(final Context context) {
        this.context = context;
    }

    public ArrayList<ContainerClientPoi> getPoisByLabels(final List<String> labels) {
        return new CastDatabase(context).getPoisByLabels(labels);
    }
}

package com.google.android.gms.internal.ads;

import android.util.Pair;

import api.ApiClient;

import app.consumption.ClusterTask;
import app.data.ClusterLoader;
import app.poi.PoiFetchResult;

import com.norrilor.serendipity.internal.modules.poi.model.ContainerClientPoi;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseClientPoi;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.PoiPoint;
import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.PoiTile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Response;

/**
 * Fetches the client points of interest of one set (the pair's first) in the given tiles (its
 * second) from the SDK's server (the SDK's own code, not part of any library).
 */
public final class PoiFetcher implements Callable<PoiFetchResult> {
    public final Pair pair;
    public final int kind;
    public final ClusterTask task;

    public PoiFetcher(final Pair pair, final int kind, final ClusterTask task) {
        this.pair = pair;
        this.kind = kind;
        this.task = task;
    }

    @Override
    public PoiFetchResult call() throws Exception {
        final String tag = (String) pair.first;
        final ArrayList<ContainerClientPoi> pois = new ArrayList<>();
        final ClusterLoader loader = (ClusterLoader) task.source;
        final ApiClient client = ApiClient.forLoader(loader);
        final FrameworkData frameworkData = client.session();
        if (frameworkData == null) {
            return new PoiFetchResult(tag, pois);
        }
        final Response<ResponseClientPoi> response = client.service.getClientGeoPoints(frameworkData.getAuthenticationToken(),
                frameworkData.getClientId(), frameworkData.getFrameworkId(), tag, new ArrayList<>((List<String>) pair.second)).execute();
        if (response.isSuccessful() && response.body() != null && response.body().getPoiTiles() != null) {
            for (final PoiTile tile : response.body().getPoiTiles()) {
                if (tile.getPoints() == null) {
                    continue;
                }
                for (final PoiPoint point : tile.getPoints()) {
                    if (point.getCoordinate() != null) {
                        pois.add(new ContainerClientPoi(point.getPoiId(), point.getName(), tag, tile.getId(),
                                point.getCoordinate().getLatitude(), point.getCoordinate().getLongitude()));
                    }
                }
            }
        } else if (!response.isSuccessful()) {
            loader.handleFailedResponse();
        }
        return new PoiFetchResult(tag, pois);
    }
}

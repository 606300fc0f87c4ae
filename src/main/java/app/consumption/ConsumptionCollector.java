package app.consumption;

import android.content.Context;

import com.android.billingclient.api.q_2;
import com.norrilor.serendipity.internal.consumption.model.ContainerConsumption;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestServiceLayer;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumption;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumptionBattery;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumptionConnectivity;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumptionEntity;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.norrilor.serendipity.internal.storage.model.ConnectivityEvent;
import com.norrilor.serendipity.internal.storage.model.ContainerDeviceEvent;
import com.norrilor.serendipity.internal.storage.model.Event;
import com.google.android.gms.internal.ads.JourneyUploadCollector;
import com.google.android.gms.internal.ads.ListUploadCollector;
import com.google.android.gms.internal.ads.BatchUploadCollector;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.internal.Streams;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

import app.analytics.BatteryHelper;
import app.analytics.DatabaseLocks;
import app.analytics.GenericEventDbHelper;
import app.analytics.StationViewHolder;
import app.analytics.util.DateUtils;
import app.analytics.util.ListUtils;
import app.analytics.util.SystemStatsBuilder;
import app.analytics.util.TimeConstants;
import app.collectors.CollectorCallable;
import app.data.ClusterLoader;
import com.google.common.collect.Lists;
import api.ApiClient;

/**
 * Builds and sends the consumption upload and runs the collector tasks. frameworkData is read once
 * in the constructor.
 */
public final class ConsumptionCollector {
    public static final Object LOCK = new Object();
    public final Context appContext;
    public final ClusterLoader clusterLoader;
    public FrameworkData frameworkData;

    /**
     * Returns false without sending anything when no consumption rows are stored. Otherwise it
     * enqueues the post and returns true before any response arrives.
     */
    public final boolean uploadConsumptions() {
        Context context = this.appContext;
        ClusterLoader clusterLoader = this.clusterLoader;
        RetrofitConsumption consumption = new RetrofitConsumption();
        clusterLoader.getClass();
        ArrayList stations;
        synchronized (DatabaseLocks.consumptionLock) {
            stations = new StationViewHolder(context).getAll();
        }
        if (!ListUtils.isNotEmpty(stations)) {
            consumption = null;
        } else {
            stations.size();
            ArrayList<RetrofitConsumptionEntity> consumptionEntities = new ArrayList<>(stations.size());
            for (ContainerConsumption model : (ArrayList<ContainerConsumption>) stations) {
                String action;
                // Only STOP maps to "ceaseMedia". Every other action, including any added later,
                // is sent as "commenceMedia".
                switch (model.getAction()) {
                    case STOP:
                        action = "ceaseMedia";
                        break;
                    default:
                        action = "commenceMedia";
                        break;
                }
                String lowerCase = model.getDelivery().name().toLowerCase();
                String mediaAssetId = model.getMediaAssetId();
                long playhead = model.getPlayHeadPosition();
                long mediaDuration = model.getMediaAssetDuration();
                StringReader metaData = new StringReader(model.getMetaData().toString());
                JsonElement lenient;
                try {
                    JsonReader reader = new JsonReader(metaData);
                    lenient = Streams.parse(reader);
                    lenient.getClass();
                    // Anything left after the parsed value makes the metadata invalid
                    if (!(lenient instanceof JsonNull) && reader.peek() != JsonToken.END_DOCUMENT) {
                        throw new JsonSyntaxException("Did not consume the entire document.");
                    }
                } catch (MalformedJsonException e) {
                    throw new JsonSyntaxException(e);
                } catch (IOException e) {
                    throw new JsonIOException(e);
                } catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }
                // The parsed metadata must be a JSON object. asObject is applied to every entry.
                JsonObject asObject = lenient.getAsJsonObject();
                String formatIsoDate = DateUtils.formatIsoDate(model.getTimestamp());
                String consumptionId = model.getConsumptionId();
                RetrofitConsumptionEntity rce = new RetrofitConsumptionEntity(lowerCase, mediaAssetId, playhead, action, mediaDuration, asObject, formatIsoDate, consumptionId);
                rce.setConsumptionId(model.getConsumptionId());
                consumptionEntities.add(rce);
            }
            consumption.setConsumptionEntities(consumptionEntities);
            // The time window runs from the first stored row to the last. It covers every row only
            // if getAll returns them in time order.
            long tstart = ((ContainerConsumption) stations.get(0)).getTimestamp();
            long tend = ((ContainerConsumption) stations.get(stations.size() - 1)).getTimestamp();
            consumption.setActivityList(Collections.emptyList());
            ArrayList connectivity;
            synchronized (DatabaseLocks.connectivityLock) {
                connectivity = new GenericEventDbHelper(context).getEventsBetween(tstart, tend);
            }
            connectivity.size();
            ArrayList<RetrofitConsumptionConnectivity> connectivityList = new ArrayList<>(connectivity.size());
            Iterator recon = connectivity.iterator();
            while (recon.hasNext()) {
                Event rea = (ConnectivityEvent) recon.next();
                String startIso = DateUtils.formatIsoDate(rea.getTimestamp());
                // Each connectivity event has one timestamp, so its start and end are the same
                // instant.
                String endIso = DateUtils.formatIsoDate(rea.getTimestamp());
                String subtype = rea.getSubtype();
                connectivityList.add(new RetrofitConsumptionConnectivity(startIso, endIso, subtype));
            }
            consumption.setConnectivityList(connectivityList);
            ArrayList batteries;
            synchronized (DatabaseLocks.batteryLock) {
                batteries = new BatteryHelper(context).getEventsBetween(tstart, tend);
            }
            batteries.size();
            ArrayList<RetrofitConsumptionBattery> batteryList = new ArrayList<>(batteries.size());
            for (ContainerDeviceEvent device : (ArrayList<ContainerDeviceEvent>) batteries) {
                String ts = DateUtils.formatIsoDate(device.getTimestamp());
                int percentage = device.getBatteryPercentage();
                String status = String.valueOf(device.getBatteryStatus());
                batteryList.add(new RetrofitConsumptionBattery(ts, percentage, status));
            }
            consumption.setBatteryList(batteryList);
        }
        if (consumption == null) {
            return false;
        }
        String clientId = frameworkData.getClientId();
        String fid = frameworkData.getFrameworkId();
        String appName = SystemStatsBuilder.getAppName(this.appContext);
        String fv = SystemStatsBuilder.getFrameworkVersion(this.appContext);
        int maj = this.clusterLoader.getMajorVersion();
        int min = this.clusterLoader.getMinorVersion();
        String pkg = this.appContext.getPackageName();
        RequestServiceLayer requestServiceLayer = new RequestServiceLayer(clientId, fid, appName, fv, maj, min, pkg);
        requestServiceLayer.setData_consumptions(consumption);
        // The task keeps this exact consumption, so the callback saves what was sent rather than a
        // fresh read.
        ConsumptionTask consumptionTask = new ConsumptionTask(this, consumption);
        Call<Object> post2ServiceLayer = ApiClient.forLoader(this.clusterLoader).service
                .post2ServiceLayer(frameworkData.getAuthenticationToken(), requestServiceLayer, "core", "consumption_data");
        Gson jsonHelper = new Gson();
        String url = post2ServiceLayer.request().url().toString();
        jsonHelper.toJson(requestServiceLayer);
        // Sent asynchronously. The result goes to ConsumptionCallback together with the task for
        // this payload.
        post2ServiceLayer.enqueue(new ConsumptionResponseHandler(this, consumptionTask));
        return true;
    }

    public final void runCollectors() {
        final ArrayList collectors = Lists.newArrayList();

        final ConsumptionCollector collector = this;
        final BatchUploadCollector futAppUsage = new BatchUploadCollector(collector, 2);
        collectors.add(futAppUsage);
        final q_2 futPackages = new q_2(collector, 3);
        collectors.add(futPackages);
        final ListUploadCollector futBluetooth = new ListUploadCollector(collector, 1);
        collectors.add(futBluetooth);
        final CollectorCallable futStation = new CollectorCallable(collector);
        collectors.add(futStation);
        final JourneyUploadCollector futStations = new JourneyUploadCollector(collector, 2);
        collectors.add(futStations);

        int startLevel = TimeConstants.LOG_LEVEL;

        ExecutorService executorService;

        final ArrayList futureResults = new ArrayList();

        // One thread per collector, so 5 here. All of them run at once.
        executorService = Executors.newFixedThreadPool(collectors.size());

        try {
            // Collectors still running after 35 seconds are cancelled. The first cancelled or
            // failed future ends the loop, and later results are lost.
            for (Object future : executorService.invokeAll(collectors, 35, TimeUnit.SECONDS)) {
                futureResults.add(((Future) future).get());

            }

        } catch (ExecutionException e8) {
            int level = TimeConstants.LOG_LEVEL;

        } catch (CancellationException e7) {
            int level = TimeConstants.LOG_LEVEL;

        } catch (InterruptedException e9) {
            int level = TimeConstants.LOG_LEVEL;

        } finally {
            // Shuts down the pool whether or not a collector failed.
            executorService.shutdown();
        }

        int endTime = TimeConstants.LOG_LEVEL;
        long endTimeNanos = System.nanoTime();

        if (ListUtils.isNotEmpty(futureResults)){
            futureResults.size();
            futureResults.contains(Boolean.FALSE);
        }
    }

    /**
     * frameworkData is captured here. uploadConsumptions throws NullPointerException if the loader
     * returned null.
     */
    public ConsumptionCollector(Context context, ClusterLoader clusterLoader) {
        this.appContext = context;
        this.clusterLoader = clusterLoader;
        FrameworkData activeFramework = clusterLoader.getFrameworkData();
        frameworkData = activeFramework;
    }
}

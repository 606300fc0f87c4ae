package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.activity.SyncGate;
import androidx.appcompat.widget.SocioeconomicFetcher;

import api.ApiClient;

import app.cluster.ClusterRefreshTask;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.lifecycle.haunt.HauntManager$HauntType;
import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.servicelayer.ResponsePostcode;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseDefaultSocioeconomic;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseSocioeconomic;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseTcf;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.norrilor.serendipity.internal.servicelayer.serialisable.socioeconomic.SeiPostcode;
import com.norrilor.serendipity.internal.servicelayer.serialisable.socioeconomic.SeiTile;
import com.norrilor.serendipity.internal.storage.model.ContainerClassification;

import constants.Defaults;

import app.data.ClusterLoader;

import db.ClassificationDatabase;
import app.analytics.ClusterDatabase;
import app.analytics.DatabaseLocks;

import haunt.ClusterResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import com.google.gson.Gson;

import app.journey2.LocationProcessor;

import metrics.MetricsTask;

import network.ResponseLogger;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.SecurePreferences;

import report.BaseFragment;

import retrofit2.Call;
import retrofit2.Response;

import scheduling.ReportScheduler;

import app.analytics.util.DateUtils;
import app.analytics.util.TimeConstants;
import app.analytics.util.ListUtils;
import app.analytics.util.StringChecks;

/**
 * Once-a-day background run: processes locations, runs the metric tasks, resolves the
 * user's home area and refreshes the TCF defaults.
 */
public final class BackgroundSyncTask {

    /**
     * Cleared on the early return and near the end of runSync. Nothing in this class sets it to
     * true.
     */
    public static final AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Guards only the once-per-day check and the write of LIFE_CYCLE_TIMESTAMP. Two callers
     * entering together cannot both see a different day and both go on to run.
     */
    public static final Object lock = new Object();

    /**
     * Runs at most once per calendar day. Every interval check and every stored timestamp below
     * uses the single endOfRun instant taken here, so all stages agree on "now".
     */
    public static void runSync(final Context context) {
        long timestamp;
        long endOfRun;
        ClusterLoader loader;

        synchronized (lock) {

            loader = new ClusterLoader(context);
            endOfRun = System.currentTimeMillis();

            // Read before it is overwritten below. The previous run's time becomes the start of
            // the metrics window, and endOfRun becomes its end.
            timestamp = loader.getRunTimestamp();
            // Same day as the last run: nothing is done and the stored timestamp stays as it is.
            if (!DateUtils.isDifferentDay(endOfRun, timestamp)) {
                BackgroundSyncTask.isRunning.set(false);
                return;
            }
            final SecurePreferences runPreferences = loader.preferences;
            final SharedPreferences.Editor runEditor = runPreferences.edit();
            // Written inside the lock before any work starts. A run that later fails still counts
            // for today and is not retried until the day changes.
            runEditor.putString(SecurePreferences.encodeKey("LIFE_CYCLE_TIMESTAMP"),
                    SecurePreferences.encodeValue(runPreferences, Long.toString(endOfRun)));
            runEditor.apply();
        }

        // 1. process locations

        final LocationProcessor locationProcessor = new LocationProcessor(context, loader);
        locationProcessor.processLocations();

        SyncGate.canSync(context, loader);

        // 2. run metric and processing tasks

        long startTimeNs = System.nanoTime();

        final List<Callable<Boolean>> jsonTasks = new ArrayList<>();

        // Always present, so the list holds one task, or two when cluster refresh is due. The pool
        // size below is never zero.
        jsonTasks.add(new MetricsTask(context, loader, timestamp, endOfRun));

        // PROCESSING_TIMESTAMP falls back to the loader's default timestamp when unset. The HAUNT
        // and TCF checks below fall back to 0 instead.
        if (DateUtils.isMassProcessingDue(loader, endOfRun, loader.preferences.getLong(
                "PROCESSING_TIMESTAMP",
                loader.getDefaultTimestamp()), 3L)) {
            final SecurePreferences processingPreferences = loader.preferences;
            final SharedPreferences.Editor processingEditor = processingPreferences.edit();
            // Stamped before the refresh task runs. A refresh that fails or times out is not
            // retried until the interval passes again.
            processingEditor.putString(SecurePreferences.encodeKey("PROCESSING_TIMESTAMP"),
                    SecurePreferences.encodeValue(processingPreferences, Long.toString(endOfRun)));
            processingEditor.apply();
            jsonTasks.add(new ClusterRefreshTask(context, loader, endOfRun));
        }

        final List<Boolean> jsonTaskResult = new ArrayList<>();
        // One thread per task, so the tasks run side by side.
        final ExecutorService executorService = Executors.newFixedThreadPool(jsonTasks.size());

        try {
            // The 90000 ms (90 s) limit covers all tasks together. Any task still running then is
            // cancelled. Its get() throws CancellationException, which ends the loop, so results
            // after it are not collected.
            for (final Future<Boolean> future : executorService.invokeAll(jsonTasks, 90000, TimeUnit.MILLISECONDS)) {
                jsonTaskResult.add(future.get());
            }
        } catch (final ExecutionException | CancellationException | InterruptedException exception) {
            exception.printStackTrace();
        } finally {
            executorService.shutdown();
        }

        final int timingLevel = TimeConstants.LOG_LEVEL;
        long endTimeNs = System.nanoTime();

        // The list may be shorter than the task count if a get() threw.
        if (ListUtils.isNotEmpty(jsonTaskResult)) {

            long size = jsonTaskResult.size();
            boolean hasFailures = jsonTaskResult.contains(Boolean.FALSE);

        }

        // 3. process haunts

        boolean resetMonitoring = loader.preferences.getBoolean("RESET_HAUNT_TIMESTAMP2", true);

        if (resetMonitoring) {
            final SecurePreferences resetPreferences = loader.preferences;
            final SharedPreferences.Editor resetEditor = resetPreferences.edit();
            resetEditor.putString(SecurePreferences.encodeKey("RESET_HAUNT_TIMESTAMP2"),
                    SecurePreferences.encodeValue(resetPreferences, Boolean.toString(false)));
            resetEditor.apply();
            final SecurePreferences clearPreferences = loader.preferences;
            final SharedPreferences.Editor clearEditor = clearPreferences.edit();
            clearEditor.putString(SecurePreferences.encodeKey("WOO_PROCESSING_TIMESTAMP"),
                    SecurePreferences.encodeValue(clearPreferences, Long.toString(0L)));
            clearEditor.apply();
        }

        final boolean isProcessDue = DateUtils.isMassProcessingDue(loader, endOfRun, loader.preferences.getLong(
                "WOO_PROCESSING_TIMESTAMP", 0L), 5L);

        // The timestamp is stamped before the lookups. A failed lookup waits for the next
        // interval.
        if (isProcessDue) {
            final SecurePreferences hauntPreferences = loader.preferences;
            final SharedPreferences.Editor hauntEditor = hauntPreferences.edit();
            hauntEditor.putString(SecurePreferences.encodeKey("WOO_PROCESSING_TIMESTAMP"),
                    SecurePreferences.encodeValue(hauntPreferences, Long.toString(endOfRun)));
            hauntEditor.apply();

            final HauntManager$HauntType hauntType = HauntManager$HauntType.HOME;

            // The type is fixed to HOME. Each break below leaves the switch and continues at the
            // TCF step.
            switch (hauntType) {
                case HOME:
                    final ClusterResolver clusterResolver = new ClusterResolver(context, loader);
                    String agent = "undefined";
                    JSONObject postcodeData = loader.getPostcodeData();

                    try {

                        if (postcodeData.has("postcode")) {
                            // Spaces are removed first, so the optional space in the pattern never
                            // matters. " sw1a 1aa " becomes "sw1a1aa", which matches
                            // case-insensitively and is stored as "SW1A1AA".
                            String postcode = postcodeData.getString("postcode").replaceAll(" ", "").trim();
                            Pattern postcodeExpression = Pattern.compile("^[A-Z]{1,2}\\d[A-Z\\d]? ?\\d[A-Z]{2}$", Pattern.CASE_INSENSITIVE);
                            if (postcodeExpression.matcher(postcode).matches()) agent = postcode.toUpperCase(Locale.ENGLISH);
                        }

                    } catch (final PatternSyntaxException | JSONException exception) {
                        // A missing or unreadable postcode leaves agent as "undefined", which
                        // falls through to the cluster steps.
                        final int errorLevel = TimeConstants.LOG_LEVEL;
                    }

                    // 3.1 lookup postcode

                    if (StringChecks.isNotBlank(agent) && !"undefined".equals(agent)) {

                        loader.saveStage(5);

                        // Keeps substring's end index at two or more. Any postcode that matched
                        // the pattern has at least five characters.
                        if (agent.length() >= 4) {

                            // 3.1.1 socio-economic: postcode without its last two characters

                            final FrameworkData framework = loader.getFrameworkData();
                            final int postcodeLength = agent.length();
                            // Drops the last two characters, for example "SW1A1AA" -> "SW1A1". The
                            // response map is still looked up by the full postcode.
                            final String truncated = agent.substring(0, postcodeLength - 2);
                            final Call<ResponsePostcode> call = ApiClient.forLoader(loader)
                                    .service
                                    .getAcornFromPostcode(
                                            framework.getAuthenticationToken(),
                                            framework.getClientId(), truncated);

                            final long beforePostCode = System.nanoTime();
                            Call<ResponsePostcode> post = call;

                            Response<ResponsePostcode> response;

                            try {
                                response = post.execute();
                            } catch (final IOException exception) {

                                final int errorLevel = TimeConstants.LOG_LEVEL;

                                final int dayOfYear = DateUtils.getDayOfYear(System.currentTimeMillis());
                                // 499 marks a transport failure, where no HTTP status was
                                // received.
                                final APIError apiError = new APIError("socioeconomic_postcode", 499, DateUtils.formatIsoDate(System.currentTimeMillis()), 1);
                                final String error = new Gson().toJson(apiError, APIError.class);

                                ClusterLoader.reportError(dayOfYear, context, error);

                                response = null;
                            }

                            ResponsePostcode body = null;

                            if (response != null) {

                                final int postcodeTimingLevel = TimeConstants.LOG_LEVEL;
                                final long afterPostCode = System.nanoTime();

                                if (response.isSuccessful()) {

                                    body = response.body();
                                    new Gson().toJson(body);

                                } else {

                                    response.code();
                                    ResponseLogger.logResponse(response);
                                    // Any non-success status resets the session before the error
                                    // is reported.
                                    loader.resetSession();

                                    final int dayOfYear = DateUtils.getDayOfYear(System.currentTimeMillis());
                                    final APIError apiError = new APIError("socioeconomic_postcode", response.code(), DateUtils.formatIsoDate(System.currentTimeMillis()), 1);
                                    final String error = new Gson().toJson(apiError, APIError.class);

                                    ClusterLoader.reportError(dayOfYear, context, error);
                                }
                            }

                            if (body != null) {

                                Map<String, ResponseDefaultSocioeconomic> postcodes = body.getPostcodes();

                                // A missing key or a missing body falls through to the break at
                                // the end of the lookup, not to the cluster steps.
                                if (postcodes.containsKey(agent)) {

                                    final ResponseDefaultSocioeconomic definition = postcodes.get(agent);

                                    if (definition != null) {

                                        // Stored as its decimal string.
                                        final int acornId = definition.getAcornCode();
                                        final SecurePreferences acornPreferences = loader.preferences;
                                        final SharedPreferences.Editor acornEditor = acornPreferences.edit();
                                        acornEditor.putString(SecurePreferences.encodeKey("USER_META_ACORN_CODE"),
                                                SecurePreferences.encodeValue(acornPreferences, Integer.toString(acornId)));
                                        acornEditor.apply();

                                        // NUTS3 region is stored as the user's district

                                        final Map<String, String> geographies = definition.getGeographies();

                                        if (geographies.containsKey("NUTS3") && geographies.get("NUTS3") != null) {
                                            final String nuts3 = geographies.get("NUTS3");

                                            if (StringChecks.isNotBlank(nuts3)) {
                                                final SecurePreferences districtPreferences = loader.preferences;
                                                final SharedPreferences.Editor districtEditor = districtPreferences.edit();
                                                if (nuts3 == null) {
                                                    districtEditor.putString(SecurePreferences.encodeKey("USER_META_DISTRICT"), null);
                                                } else {
                                                    districtEditor.putString(SecurePreferences.encodeKey("USER_META_DISTRICT"),
                                                            SecurePreferences.encodeValue(districtPreferences, nuts3));
                                                }
                                                districtEditor.apply();
                                            }
                                        }
                                    } else loader.saveStage(-2);

                                    break;
                                }
                            }
                        }

                        // Whenever the postcode was valid, steps 3.2 to 3.4 are skipped, whatever
                        // the lookup returned.
                        break;
                    }

                    // 3.2 process cluster

                    final Cluster previousCluster;

                    // Database access always goes through the shared locks in DatabaseLocks.
                    synchronized (DatabaseLocks.clusterLock) {
                        previousCluster = new ClusterDatabase(context).getHomeCluster();
                    }

                    if (previousCluster != null) {

                        // Stage 7 is recorded before the checks that may stop this step.
                        loader.saveStage(7);

                        // A false result ends haunt processing for this run.
                        if (!SyncGate.canSync((Context) clusterResolver.context, (ClusterLoader) clusterResolver.loader)) {
                            break;
                        }

                        final Cluster homeCluster;

                        synchronized (DatabaseLocks.clusterLock) {
                            // Read again under the lock rather than reusing previousCluster.
                            homeCluster = new ClusterDatabase((Context) clusterResolver.context).getHomeCluster();
                        }

                        if (homeCluster == null) {
                            break;
                        }

                        homeCluster.toString();
                        // The quadtree key is taken at level 14. A blank key cannot be looked up,
                        // so it ends the step.
                        final String quadTree = homeCluster.getQuadTree(14);

                        if (!StringChecks.isNotBlank(quadTree)) {
                            break;
                        }

                        final ArrayList<String> quadTrees = new ArrayList<>();
                        quadTrees.add(quadTree);

                        synchronized (DatabaseLocks.classificationLock) {
                            // Called on the list that the emptiness check below reads next.
                            new ClassificationDatabase((Context) clusterResolver.context).removeCachedTiles(quadTrees);
                        }

                        // nothing left to look up: the tile is already classified

                        if (!ListUtils.isNotEmpty(quadTrees)) {
                            clusterResolver.saveCluster(homeCluster);
                            break;
                        }

                        // first is unboxed as the success flag, and second is read only after it
                        // is true.
                        final Pair pair = SocioeconomicFetcher.fetch((Context) clusterResolver.context, (ClusterLoader) clusterResolver.loader, quadTrees);

                        if (!(Boolean) pair.first) {
                            break;
                        }

                        final ResponseSocioeconomic socioeconomic = (ResponseSocioeconomic) pair.second;

                        if (socioeconomic == null) {
                            break;
                        }

                        final String classification = socioeconomic.getClassification();
                        final ArrayList<ContainerClassification> classifications = new ArrayList<>();
                        final List<SeiTile> seiTiles = socioeconomic.getSeiTiles();
                        seiTiles.size();
                        final long classifiedAt = System.currentTimeMillis();

                        // Every tile yields at least one row, so an empty list below means no
                        // tiles were returned.
                        for (final SeiTile tile : seiTiles) {
                            tile.getPostcodes().size();
                            final String tileId = tile.getId();
                            final List<SeiPostcode> tilePostcodes = tile.getPostcodes();

                            if (ListUtils.isNotEmpty(tilePostcodes)) {
                                for (final SeiPostcode seiPostcode : tilePostcodes) {
                                    classifications.add(new ContainerClassification(classification, seiPostcode.getPostcode(),
                                            seiPostcode.getAcornCode(), seiPostcode.getOnsCode(),
                                            seiPostcode.getExperianCode(), tileId, classifiedAt,
                                            seiPostcode.getSeiArea().getNuts1(), seiPostcode.getSeiArea().getNuts2(),
                                            seiPostcode.getSeiArea().getNuts3(), seiPostcode.getSeiArea().getLau1(),
                                            seiPostcode.getSeiArea().getLau2()));
                                }
                                continue;
                            }

                            // A tile with no postcodes still gets a placeholder row: NO_POSTCODE,
                            // ACORN -1 and empty area fields. This keeps the tile recorded as
                            // classified.
                            classifications.add(new ContainerClassification(classification, Defaults.NO_POSTCODE, -1, "", "", tileId,
                                    classifiedAt, "", "", "", "", ""));
                        }

                        if (!ListUtils.isNotEmpty(classifications)) {
                            break;
                        }

                        classifications.size();

                        synchronized (DatabaseLocks.classificationLock) {
                            // Rows are inserted before the cluster is saved. A failed insert
                            // therefore never leaves a saved cluster without its classifications.
                            new ClassificationDatabase((Context) clusterResolver.context).insertClassifications(classifications);
                        }

                        clusterResolver.saveCluster(homeCluster);

                        break;
                    }

                    // 3.3 find a vanilla cluster

                    final ArrayList<Cluster> clusters = ClusterLoader.loadClusters(context, Cluster.ClusterType.VANILLA);
                    LatLng point = null;

                    // Only the first cluster's centroid is used.
                    if (ListUtils.isNotEmpty(clusters)) point = clusters.get(0).getCentroid();

                    if (point != null) {
                        // The stage records which source was used: 1 for a cluster centroid, 2 for
                        // a stored location.
                        loader.saveStage(1);
                        clusterResolver.saveLocation(point, 1);
                    } else {

                        // 3.4 latest points

                        final ArrayList<ContainerLocation> locations = ClusterLoader.loadLocations(context, loader.getDefaultTimestamp(), 1);

                        // When there are no clusters and no locations, nothing is saved and no
                        // stage is recorded.
                        if (ListUtils.isNotEmpty(locations)) {

                            loader.saveStage(2);

                            final double latitude = locations.get(0).getLatitude();
                            final double longitude = locations.get(0).getLongitude();

                            clusterResolver.saveLocation(new LatLng(latitude, longitude), 2);
                        }
                    }

                    break;
                default:
                    break;
            }

        }

        // 4. update tcf

        boolean isTcfRefreshDue = DateUtils.isMassProcessingDue(loader, endOfRun, loader.preferences.getLong(
                "TCF_PROCESSING_TIMESTAMP",
                0L), 7L);

        // Stamped before the request, as with the other interval checks. A failed fetch waits for
        // the next interval.
        if (isTcfRefreshDue) {
            final SecurePreferences tcfPreferences = loader.preferences;
            final SharedPreferences.Editor tcfEditor = tcfPreferences.edit();
            tcfEditor.putString(SecurePreferences.encodeKey("TCF_PROCESSING_TIMESTAMP"),
                    SecurePreferences.encodeValue(tcfPreferences, Long.toString(endOfRun)));
            tcfEditor.apply();

            PreferenceManager.getDefaultSharedPreferences(context);

            // The TCF request is made only when this returns true. The timestamp above is written
            // either way.
            if (SyncGate.canSync(context, loader)) {
                final FrameworkData tcfFramework = loader.getFrameworkData();
                final Call<ResponseTcf> tcfCall = ApiClient.forLoader(loader).service.getTcfDefaults(tcfFramework.getClientId());

                final long beforeTcf = System.nanoTime();

                Response<ResponseTcf> tcfResponse;

                try {
                    tcfResponse = tcfCall.execute();
                } catch (final IOException exception) {
                    final int errorLevel = TimeConstants.LOG_LEVEL;
                    ClusterLoader.reportError(DateUtils.getDayOfYear(System.currentTimeMillis()), context,
                            new Gson()
                                    .toJson(new APIError("tcf", 499, DateUtils.formatIsoDate(System.currentTimeMillis()), 1), APIError.class));
                    // A null response is mapped to a failed result below rather than being
                    // dereferenced.
                    tcfResponse = null;
                }

                Pair<Boolean, ResponseTcf> result;

                if (tcfResponse == null) {
                    result = new Pair<>(Boolean.FALSE, null);
                } else {
                    final int tcfTimingLevel = TimeConstants.LOG_LEVEL;
                    final long afterTcf = System.nanoTime();

                    if (tcfResponse.isSuccessful()) {
                        final ResponseTcf tcf = tcfResponse.body();
                        new Gson().toJson(tcf);
                        result = new Pair<>(Boolean.TRUE, tcf);
                    } else {
                        tcfResponse.code();
                        ResponseLogger.logResponse(tcfResponse);
                        // As with the postcode call, a non-success status resets the session and
                        // reports the HTTP code.
                        loader.resetSession();
                        ClusterLoader.reportError(DateUtils.getDayOfYear(System.currentTimeMillis()), context,
                                new Gson()
                                        .toJson(new APIError("tcf", tcfResponse.code(), DateUtils.formatIsoDate(System.currentTimeMillis()), 1),
                                                APIError.class));
                        result = new Pair<>(Boolean.FALSE, null);
                    }
                }

                // Defaults are saved only on success with a non-null body. Otherwise the stored
                // defaults are left untouched.
                if (result.first) {
                    ResponseTcf responseDefaults = result.second;
                    if (responseDefaults != null) loader.saveTcfDefaults(responseDefaults);
                }
            }
        }

        // 5. send report

        final BaseFragment reportTask = new BaseFragment(context, loader);
        reportTask.execute();

        // Cleared after the report task is started and before the follow-up call and the
        // scheduling.
        isRunning.set(false);

        SyncGate.syncIfAllowed(context, loader);

        final int errorLevel = TimeConstants.LOG_LEVEL;

        // The next report is scheduled from endOfRun, the same instant stored as
        // LIFE_CYCLE_TIMESTAMP.
        ReportScheduler.schedule(context, loader, endOfRun);
    }

}

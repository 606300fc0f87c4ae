/*
 * Decides a three-way watch-time verdict by pairing STOP records with earlier PLAY records of the
 * same asset in a look-back window, summing the gaps, and testing the total against a seconds
 * range. It returns INDETERMINATE when the window length is zero or the recorded history is under
 * seven days old. When the history is shorter than the window, it shrinks the bounds in proportion
 * and starts the window at the first record.
 */
package consumption.profile;

import android.content.Context;

import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.internal.consumption.model.ContainerConsumption;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.analytics.util.ListUtils;

import app.data.ClusterLoader;

import app.analytics.DatabaseLocks;
import app.analytics.StationViewHolder;

public final class TrileanProfileEvaluator {
    public final Context context;
    public final ClusterLoader consumptionRepository;

    public TrileanProfileEvaluator(Context context, ClusterLoader consumptionRepository) {
        this.context = context;
        this.consumptionRepository = consumptionRepository;
    }

    /**
     * min_secs is an exclusive lower bound and max_secs an exclusive upper bound, where 0 means no
     * upper bound; egfd_secs is the window length in seconds.
     */
    public final ProfileTrilean evaluateWatchTime(long min_secs, long max_secs, long egfd_secs) {

        if (egfd_secs == 0) {
            return ProfileTrilean.INDETERMINATE;
        }

        long currentTimeMs = System.currentTimeMillis();
        long windowBoundMs = currentTimeMs - TimeUnit.SECONDS.toMillis(egfd_secs);
        long firstRecordedTS = consumptionRepository.getFirstRecordedTimestamp();

        // The age of the first recorded timestamp is compared in days.
        if (TimeUnit.MILLISECONDS.toDays(currentTimeMs - firstRecordedTS) < 7L) {
            TimeUnit.MILLISECONDS.toDays(firstRecordedTS);
            return ProfileTrilean.INDETERMINATE;
        } else if (firstRecordedTS > windowBoundMs) {
            // Less history than the requested window: scale the bounds to the recorded period
            double proportion = (double) (currentTimeMs - firstRecordedTS) / (double) TimeUnit.SECONDS.toMillis(egfd_secs);
            min_secs = Math.round((double) min_secs * proportion);
            max_secs = Math.round((double) max_secs * proportion);

            // The query then starts at the first recorded record instead of before it.
            windowBoundMs = firstRecordedTS;
        }

        ArrayList<ContainerConsumption> playStopConsumptions;
        synchronized (DatabaseLocks.CONSUMPTION_LOCK) {
            playStopConsumptions = new StationViewHolder(context).getByEgfd(windowBoundMs, currentTimeMs);
        }

        if (!ListUtils.hasItems(playStopConsumptions)) {
            // With no records, only the exact bounds (-1, 1) give TRUE, which matches the final
            // check for zero watch time; any other bounds give FALSE.
            if (min_secs == -1 && max_secs == 1) {
                return ProfileTrilean.TRUE;
            }
            return ProfileTrilean.FALSE;
        }

        // Pair each STOP with a matching earlier PLAY of the same asset (at most a day apart) and sum the durations
        long watchTimeMs = 0L;
        while (!playStopConsumptions.isEmpty()) {
            // Each pass removes the head element, so the loop always shrinks the list. A PLAY or
            // STOP that finds no partner is dropped without counting.
            ContainerConsumption iterator = playStopConsumptions.iterator().next();
            playStopConsumptions.remove(iterator);

            if (iterator.getAction().equals(Consumption.Action.STOP)) {
                for (int i = 0; i < playStopConsumptions.size(); i++) {
                    ContainerConsumption potentialPlayRecord = playStopConsumptions.get(i);
                    // The first PLAY in list order that matches is used and then removed, so it
                    // can't pair with a later STOP.
                    if (iterator.getSafeMediaAssetId().equals(potentialPlayRecord.getSafeMediaAssetId())
                            && potentialPlayRecord.getAction().equals(Consumption.Action.PLAY)
                            && iterator.getTimestamp() >= potentialPlayRecord.getTimestamp()) {
                        double timeDiffSeconds = (double) (iterator.getTimestamp() - potentialPlayRecord.getTimestamp()) / 1000;
                        // 24 * 3600 = 86400 seconds; longer gaps are skipped and the search moves
                        // on to the next candidate PLAY.
                        if (timeDiffSeconds <= 24 * 3600) {
                            watchTimeMs += iterator.getTimestamp() - potentialPlayRecord.getTimestamp();
                            playStopConsumptions.remove(i);
                            break;
                        }
                    }
                }
            }
        }

        long watchTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(watchTimeMs);

        // Example: 5400 s with min 3600 and max 7200 gives TRUE; with max 0, any total above min
        // gives TRUE.
        if (watchTimeSeconds > min_secs && (max_secs == 0 || watchTimeSeconds < max_secs)) {
            return ProfileTrilean.TRUE;
        }
        return ProfileTrilean.FALSE;
    }
}

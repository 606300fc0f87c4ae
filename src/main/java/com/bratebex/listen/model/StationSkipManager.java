/*
 * Tracks two things for station playback: a skip allowance that refills every hour, and the stream
 * position relative to live. One shared instance keeps the timestamps for the track start, the
 * local playback start and pauses. getStartTimeMs and setPaused derive positions from these
 * timestamps, and setLive clears them all. Callers decrement the skip count, which starts at
 * DEFAULT_SKIPS. startSkipLimitTimer schedules a one-shot task that calls resetSkipsAvailable
 * after SKIP_INTERVAL_MS, and that call re-arms the timer. getSkipsAvailable also refills on its
 * own once more than an hour has passed since the timer started.
 */
package com.bratebex.listen.model;

import app.launch.MainPlaybarActivity;
import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StationSkipManager {
    /**
     * One hour, which is 3,600,000 ms; doubled, it is also the default rewind window in
     * getStartTimeMs.
     */
    public static final int SKIP_INTERVAL_MS = 60 * 60 * 1000;
    public static final int DEFAULT_SKIPS = 6;
    /**
     * resumeSkip compares the summed pause time against this one minute (60,000 ms).
     */
    public static final int PAUSE_BUFFER_INTERVAL_MS = 60 * 1000;

    private static final String TAG = "StationSkipManager";
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static StationSkipManager instance = null;

    private long currentStartTimestamp = 0L;
    private long trackStartTimestamp = 0L;
    private long pauseStartTimestamp = 0L;
    private long pauseTimestamp = 0L;
    private long pauseTimeTotalMs = 0L;
    private boolean paused = false;

    private StationSkipManager() {
    }

    /**
     * Created on first call and shared by every later caller.
     */
    public static StationSkipManager getInstance() {
        if (instance == null) {
            instance = new StationSkipManager();
        }
        return instance;
    }

    //////////////////////////////////////////////////////////////////////////////
    // SKIP LIMIT TIMER
    private int skipsAvailable = DEFAULT_SKIPS;
    /**
     * A single worker thread runs the expiry tasks one at a time.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> timerHandler;
    private boolean skipLimitTimerRunning = false;
    private long skipTimerStart = 0L;

    /**
     * Refills the allowance and cancels any pending expiry, interrupting it if it is running;
     * exceptions are swallowed. It does not clear skipLimitTimerRunning, so startSkipLimitTimer
     * stays inert until resetSkipsAvailable clears that flag.
     */
    public void cancelSkipLimitTimer() {
        try {
            skipsAvailable = DEFAULT_SKIPS;

            if (timerHandler != null) timerHandler.cancel(true);
        } catch (Exception e) {
        }
    }

    public Runnable skipLimitTimerTask = new SkipLimitRunnable(this);

    /**
     * Forwards run to the manager's private expiry handler, so the scheduler can reach it.
     */
    static class SkipLimitRunnable implements Runnable {
        private StationSkipManager target;
        SkipLimitRunnable(StationSkipManager target) {
            this.target=target;
        }

        public void run() {
            target.onSkipLimitTimerExpired();
        }
    }

    /**
     * Runs on the scheduler thread. It refills and re-arms the timer, then refreshes the
     * now-playing view of the current playbar activity, if one exists.
     */
    private void onSkipLimitTimerExpired() {
        resetSkipsAvailable();

        if (MainPlaybarActivity.currentInstance != null) {
            MainPlaybarActivity.currentInstance.updateNowPlaying();
        }
    }

    /**
     * There is no lower bound, so repeated calls can push the count below zero.
     */
    public void decrementSkipsAvailable() {
        skipsAvailable--;
    }

    public long getPauseStartTimeMs(final AisMetadataItem metadata) {
        if (metadata != null) {
            return metadata.getValidPauseStartTime(pauseStartTimestamp);
        } else return pauseStartTimestamp;
    }

    /**
     * Refills even if the scheduled task has not run. For example, with a start at t and a call at
     * t+3,600,001 the count is reset. While skipTimerStart is still 0, the elapsed time since the
     * epoch exceeds an hour, so the first call always resets.
     */
    public int getSkipsAvailable() {
        if (System.currentTimeMillis() - skipTimerStart > SKIP_INTERVAL_MS) {
            resetSkipsAvailable();
        }

        return skipsAvailable;
    }

    /**
     * In live mode the result is now minus the metadata rewind interval, or now minus 7,200,000 ms
     * without metadata. Otherwise the track start is moved forward by the time since
     * setCurrentStartTime. For example, a track start of 1,000,000 plus 30,000 ms elapsed gives
     * 1,030,000, which the metadata may then adjust.
     */
    public long getStartTimeMs(final AisMetadataItem metadata) {
        if (isLive()) {
            long timeMs;
            final long intervalTimeMs;

            if (metadata != null)
                intervalTimeMs = metadata.getRewindInterval();
            else intervalTimeMs = SKIP_INTERVAL_MS * 2;

            timeMs = System.currentTimeMillis() - intervalTimeMs;

            FORMAT.format(new Long(timeMs));

            return timeMs;
        } else {
            final Date date = new Date(trackStartTimestamp);

            FORMAT.format(date);

            long ms = trackStartTimestamp + (System.currentTimeMillis() - currentStartTimestamp);

            return metadata != null ? metadata.getValidStartTime(ms) : ms;
        }
    }

    public long getTrackStartTimestamp() {
        return trackStartTimestamp;
    }

    public boolean hasTrackStartTimeMs() {
        return trackStartTimestamp > 0L;
    }

    /**
     * Live means no track start and no pause timestamp are recorded; setLive restores this state.
     */
    public boolean isLive() {
        return trackStartTimestamp == 0L && pauseTimestamp == 0L;
    }

    public boolean isPaused() {
        return paused;
    }

    public void resetSkipsAvailable() {
        skipLimitTimerRunning = false;

        startSkipLimitTimer();
    }

    /**
     * Reports whether the summed pause time exceeds one minute, and zeroes the sum when it does.
     * For example, pauses of 40,000 and 30,000 ms total 70,000, which gives true and a reset.
     */
    public boolean resumeSkip() {
        final boolean tooLongToResume = pauseTimeTotalMs > PAUSE_BUFFER_INTERVAL_MS;

        if (tooLongToResume) pauseTimeTotalMs = 0L;

        return tooLongToResume;
    }

    public void setCurrentStartTime() {
        currentStartTimestamp = System.currentTimeMillis();
    }

    /**
     * Resets only the timing state; the skip allowance and its timer are left alone.
     */
    public void setLive() {
        currentStartTimestamp = 0L;
        trackStartTimestamp = 0L;
        pauseStartTimestamp = 0L;
        pauseTimeTotalMs = 0L;
        pauseTimestamp = 0L;

        paused = false;
    }

    /**
     * A repeated call with the same value returns early, so each pause/resume pair is counted
     * once. On pause, the stream position is stored: the current time when no track start is
     * known, otherwise the track start plus the time since currentStartTimestamp. On resume, the
     * pause length is added to the running total.
     */
    public void setPaused(final boolean paused) {
        if (this.paused == paused) return;

        this.paused = paused;

        if (paused) {
            pauseTimestamp = System.currentTimeMillis();

            if (trackStartTimestamp == 0L) {
                FORMAT.format(new Date(currentStartTimestamp));

                pauseStartTimestamp = System.currentTimeMillis();
            } else {
                FORMAT.format(new Date(trackStartTimestamp));

                pauseStartTimestamp = trackStartTimestamp + (System.currentTimeMillis() - currentStartTimestamp);
            }

            FORMAT.format(new Date(pauseStartTimestamp));
        } else {
            pauseTimeTotalMs += (System.currentTimeMillis() - pauseTimestamp);
        }
    }

    public void setTrackStartTimestamp(final long trackStartTimestamp) {
        this.trackStartTimestamp = trackStartTimestamp;

        FORMAT.format(new Date(trackStartTimestamp));
    }

    public ListenMainApplication app = (ListenMainApplication) MainApplication.instance;

    /**
     * Does nothing while the timer is marked as running. Otherwise it refills through
     * cancelSkipLimitTimer, records the start time and schedules one run an hour later.
     */
    public void startSkipLimitTimer() {
        if (!skipLimitTimerRunning) {
            cancelSkipLimitTimer();

            skipLimitTimerRunning = true;
            skipTimerStart = System.currentTimeMillis();

            timerHandler = scheduler.schedule(skipLimitTimerTask, SKIP_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

}

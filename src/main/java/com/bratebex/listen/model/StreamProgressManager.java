/*
 * Publishes stream playback progress to observers. It notifies when new progress arrives and also
 * once a second from a repeating Handler timer. Adding the first observer starts the timer and
 * removing the last one cancels it. setProgress turns a Bundle into the single shared Progress
 * object and notifies at once, and each timer tick re-sends that same object.
 */
package com.bratebex.listen.model;

import android.os.Bundle;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class StreamProgressManager extends Observable {

	private static final long MINUTE_IN_MS = 60 * 1000;
	private static final String PROGRESS_LIVE = "LIVE";
	
	private static StreamProgressManager instance;

    private SimpleDateFormat sdf;
	private Handler handler; 
	private Progress progress = new Progress();
	
	public class Progress {
		/**
		 * setProgress treats this sentinel, like -1, as having no start time.
		 */
		public long startTimeUTC = -9223372036854775807L;
		public int progressMs = 0;
		public long durationMs = 0;
		public String startTime = null;
		public String currentTime = null;
		
		@Override
		public String toString() {
			return "StreamProgressManager{" +
			        "currentTime=" + currentTime +
			        ", progressMs=" + progressMs +
			        ", durationMs=" + durationMs +
			        '}';
		}
	}
	
	private StreamProgressManager() {
		// The no-argument Handler binds to the creating thread's Looper, so the first getInstance
		// call must come from a Looper thread.
		handler = new Handler();
	}
	
	public static StreamProgressManager getInstance() {
		if(instance == null) {
			instance = new StreamProgressManager();
			instance.sdf = new SimpleDateFormat("HH:mm:ss");
		}
		return instance;
	}
		
	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
		
		// Only the change to exactly one observer starts the timer; later observers share it.
		if(countObservers() == 1) {
			setProgressTimer();
		}
	}
	
	public void cancelProgressTimer() {
		handler.removeCallbacks(progressTimerTask);
	}
	
	@Override
	public void deleteObserver(Observer observer) {
		super.deleteObserver(observer);
		
		if(countObservers() == 0) {
			cancelProgressTimer();
		}
	}

	public Progress getProgress() {
		return progress;
	}
	
	/**
	 * The start time is formatted as HH:mm:ss unless it is a sentinel. When |progressMs| exceeds
	 * 60,000, currentTime is the clock time shifted by progressMs; for example, -120,000 gives the
	 * time two minutes ago. Otherwise currentTime is "LIVE". Missing Bundle keys read as 0, which
	 * also yields "LIVE".
	 */
	public void setProgress(final Bundle bundle) {
		progress.startTimeUTC = bundle.getLong("startTimeUTC");
		if(progress.startTimeUTC == -1 || progress.startTimeUTC == -9223372036854775807L) {
			progress.startTime = null;
		} else {
			final Date d1 = new Date(progress.startTimeUTC);
			try {
				progress.startTime = sdf.format(d1);
			} catch(final Exception e) {
				progress.startTime = null;
			}
		}
		progress.progressMs = bundle.getInt("progressMs");
		progress.durationMs = bundle.getLong("durationMs");
		
		if(Math.abs(progress.progressMs) > MINUTE_IN_MS) {
			final Date d2 = new Date(System.currentTimeMillis() + progress.progressMs);
			progress.currentTime = sdf.format(d2);
		} else {
			progress.currentTime = PROGRESS_LIVE;
		}
		
		this.setChanged();
		this.notifyObservers(progress);
	}
	
	public void setProgressTimer() {
		handler.removeCallbacks(progressTimerTask);
		// Removing the pending callback first keeps at most one tick queued.
		handler.postDelayed(progressTimerTask, 1000);
	}
	
	public Runnable progressTimerTask = new Runnable() {
		
		@Override
		public void run() {
			// The task reposts itself before notifying, so ticks keep coming every second until
			// they are cancelled.
			setProgressTimer();
			
			StreamProgressManager.this.setChanged();
			StreamProgressManager.this.notifyObservers(progress);
		}
	};
}

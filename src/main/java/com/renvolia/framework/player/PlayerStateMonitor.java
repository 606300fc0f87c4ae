/*
 * Polls network availability, the application's now-playing URL, its player state and any posted
 * track id on a daemon thread about every 175 ms, and passes each change to Observable observers.
 * start creates the thread at most once, while stop clears worker so the loop ends after its
 * current pass, and observers then get a final STOPPED. A posted trackId is consumed, stops
 * monitoring, and is sent as an Exception.
 */
package com.renvolia.framework.player;

import android.content.Context;

import com.renvolia.framework.controller.MainApplication;

import java.util.Observable;

import util.NetworkUtils;

public final class PlayerStateMonitor extends Observable implements Runnable {
	public Context context;

	public String lastUrl = null;
	public StreamingApplication application;

	public StreamingApplication.PlayerState page_state = StreamingApplication.PlayerState.IDLE;

	public boolean network_available = true;

	public PlayerStateMonitor(final MainApplication application) {
		context = application.getApplicationContext();
		this.application = application;
	}

	public volatile Thread worker;

	public final synchronized void start() {
		if (worker == null) {
			worker = new Thread(this);
			worker.setDaemon(true);
			worker.start();
		}
	}

	public final synchronized void stop() {
		if (worker != null) {
			final Thread temp = worker;
			worker = null;
			temp.interrupt();
		}
	}

	@Override
	public final void run() {

		network_available = NetworkUtils.isNetworkAvailable(context);

		// The loop runs only while this thread is still the worker; stop nulls worker, so the
		// check fails on the next pass.
		while (Thread.currentThread() == worker) {

			if (NetworkUtils.canCheckNetwork(context)) {
				final boolean currectStatus = NetworkUtils.isNetworkAvailable(context);
				if (network_available != currectStatus) {
					setChanged();
					notifyObservers(currectStatus);
				}
				network_available = currectStatus;
			}

			// Track the metadata changes.
			final String url = application.nowPlaying;
			// The comparison ignores case, so a URL that differs only in letter case is not
			// reported again.
			if (url != null && (lastUrl == null || !url.equalsIgnoreCase(lastUrl))) {
				lastUrl = url;
				setChanged();
				notifyObservers(url);
			}

			// Track the application state.
			final StreamingApplication.PlayerState state = application.playerState;
			if (state != page_state) {
				page_state = state;
				setChanged();
				notifyObservers(state);
			}

			// Track the posting of an exception (monitoring stops first).
			final String trackId = application.trackId;
			// Cleared before the check so each posted id is reported only once.
			application.trackId = null;
			if (trackId != null) {
				stop();
				setChanged();
				notifyObservers(new Exception(trackId));
			}

			try {

				Thread.sleep(175);
			} catch (final InterruptedException ex) {
			}
		}

		setChanged();
		notifyObservers(StreamingApplication.PlayerState.STOPPED);
	}
}

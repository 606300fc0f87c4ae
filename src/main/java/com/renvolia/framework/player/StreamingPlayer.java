package com.renvolia.framework.player;

import android.annotation.SuppressLint;
import notification.NotificationController;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import app.player.media.LocalProxyServer;
import app.player.media.MediaPlayerReleaser;
import app.player.media.NoOpBufferingListener;
import app.player.media.PlayerCallbackTask;
import app.player.media.StreamingCompletionListener;
import app.player.media.StreamingErrorHandler;
import app.ui.DeferredRunnable;
import playout.HostTime;

import uk.co.freeradio.R;

/**
 * Handles all the stream playback logic for the service.
 */
public final class StreamingPlayer extends StreamingServiceBinder implements Observer {

	// Local Proxy Server
	public LocalProxyServer proxy;

	/**
	 * Stops playback first so the player is released before the service itself is told to stop.
	 */
	@Override
	public final void shutdown() {
		if (mediaPlayer != null)
			stopPlayback();
		if (notifier != null) {
			((NotificationController) notifier).cancel(12345678);
		}
		if (service != null)
			service.stopSelf();
	}

	@Override
	public final boolean isActive() {
		try {
			if (mediaPlayer != null)
				return (mediaPlayer.isPlaying());
			else
				return (false);
		} catch (IllegalStateException e) {
			// stopPlayer releases the pre-roll player on its own thread; once released, it reads
			// as not playing.
			return (false);
		}
	}

	/**
	 * Tears down the current player and starts a fresh connection on a worker thread, keeping the
	 * retry flag as it was.
	 */
	@Override
	public final void onBufferStall() {
		// Skip if a connection attempt is already running.
		if (workerThread != null)
			return;

		final boolean shouldResume = autoRetry;
		// Uses the fallback URL only when one is set and the stream URL is not forced; otherwise
		// the main stream URL.
		final String url = (fallbackUrl != null && !useStreamUrl) ? fallbackUrl : streamUrl;

		autoRetry = shouldResume;
		stopping = false;
		// The old player is released on its own thread so reset and release do not block this
		// call.
		final boolean wasActive = isActive();
		if (mediaPlayer != null)
			new MediaPlayerReleaser(mediaPlayer).start();
		((NotificationController) notifier).update(notificationIcon, notificationArt,
				context.getString(R.string.notification_connecting), songTitle, songArtist,
				wasActive, false);
		// A pre-roll plays before the stream connects; at its end (or error) onBufferStall runs
		// again with no pending URL and connects the stream.
		if (pendingUrl != null) {
			startPlayer();
			return;
		}

		final MediaPlayer player = new MediaPlayer();
		player.setOnErrorListener(new StreamingErrorHandler(this));
		player.setOnInfoListener(new BufferingInfoListener(this));
		player.setOnBufferingUpdateListener(new NoOpBufferingListener());
		player.setOnPreparedListener(new PreparedListener(this));
		player.setOnCompletionListener(new StreamingCompletionListener(this));
		// Listeners are attached before the player is published, so callbacks from it always see a
		// fully wired player.
		mediaPlayer = player;
		// Parallel, non-blocking initialization; with a URL decorator (the ad SDK) the URL is
		// decorated first and connected to in onUrlDecorationFailed.
		workerThread = new Thread(eventListener != null ? new DeferredRunnable(this, 1) : new PlayerCallbackTask(this, shouldResume, url));
		workerThread.start();

		if (callback != null) {
			callback.onStateChanged(StreamingApplication.PlayerState.BUFFERING);
		}
		dispatchEvent(StreamingApplication.PlayerState.BUFFERING, null);

		if (pendingUrl != null)
			startPlayer();

		// Resume scheduling runs even when the worker thread fails, so a stalled connection still
		// gets retried.
		scheduleResume();
		setWakeLocksHeld(true);
	}

	/**
	 * The live URL as the decorator hands it back (the ad SDK's stream URL, or the default
	 * decoration): the worker connects to it.
	 */
	@Override
	public final void onUrlDecorationFailed(String url) {
		new PlayerCallbackTask(this, autoRetry, url).run();
	}

	/**
	 * Clears queued metadata, cancels the worker and releases the player, then reports STOPPED.
	 */
	@Override
	public final void stopPlayback() {
		// Pending metadata is dropped so no title from the old stream is shown after stopping.
		metadataQueue.clear();
		handler.removeCallbacks(metadataDispatcher);
		if (workerThread != null) {
			workerThread.interrupt();
			// Cleared after interrupting so onBufferStall no longer treats a connection as in
			// progress.
			workerThread = null;
		}
		if (mediaPlayer != null) {
			new PlayerReleaser(mediaPlayer).start();
			// Nulling the field makes a late onPrepared from the old player fail its
			// current-player check.
			mediaPlayer = null;
		}
		// With auto-resume on, the notification stays visible instead of being cancelled.
		if (sAutoResume)
			showNotification();
		else
			cancelNotification();
		if (callback != null)
			callback.onStateChanged(StreamingApplication.PlayerState.STOPPED);
		dispatchEvent(StreamingApplication.PlayerState.STOPPED, null);
		setWakeLocksHeld(false);
	}

	/**
	 * Prepares the media player to start playback from the given URL.
	 * 
	 * @throws IOException
	 */
	@SuppressLint("NewApi")
	public final void prepareSource(final String url) throws IOException, URISyntaxException,
			UnknownHostException {
		// If the player is not in the idle state, setDataSource throws IllegalStateException;
		// reset returns it to idle for one retry.
		try {
			if (headers != null)
				mediaPlayer.setDataSource(context, Uri.parse(url), headers);
			else
				mediaPlayer.setDataSource(url);
		} catch (IllegalStateException ise) {
			mediaPlayer.reset();
			if (headers != null)
				mediaPlayer.setDataSource(context, Uri.parse(url), headers);
			else
				mediaPlayer.setDataSource(url);
		}
		// Asynchronous prepare; playback starts in PreparedListener once the player reports ready.
		mediaPlayer.prepareAsync();
		((NotificationController) notifier).update(notificationIcon, notificationArt,
				context.getString(R.string.notification_buffering), songTitle, songArtist,
				isActive(), false);

		// startTime restarts at zero and lastStartTime marks now, so the prepare delay is measured
		// from here.
		startTime = 0L;
		lastStartTime = new Date().getTime();
	}

	/**
	 * Start the local proxy in order to capture the metadata, then the playback with UI updates.
	 * 
	 * @param url the destination URL
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws UnknownHostException
	 * @throws NumberFormatException
	 */
	@SuppressLint("NewApi")
	public final void startProxyPlayback(final String url) throws IOException,
			URISyntaxException,
			UnknownHostException,
			NumberFormatException {

		// An earlier proxy is stopped and joined for up to 5 seconds before a new one is created,
		// so two proxies never run together.
		if (proxy != null) {
			proxy.running = false;
			final Thread proxyThread = proxy.thread;
			// A proxy with no thread was never started, so stopping it is treated as an error.
			if (proxyThread == null)
				throw new IllegalStateException("Cannot stop proxy; it has not been started.");
			proxyThread.interrupt();
			try {
				proxy.thread.join(5000L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			proxy.deleteObservers();
			proxy = null;
		}

		proxy = new LocalProxyServer();
		// Bind the proxy to the loopback interface.
		try {
			proxy.serverSocket = new ServerSocket(proxy.port, 0,
					InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
			proxy.serverSocket.setSoTimeout(5000);
			// Reads the actual port back, since a port of 0 lets the system choose any free one.
			proxy.port = proxy.serverSocket.getLocalPort();
		} catch (Exception ex) {
			ex.getMessage();
		}
		proxy.config = headers;
		// A failed bind leaves serverSocket null, and the proxy is not started in that case.
		if (proxy.serverSocket == null) {
			proxy = null;
			throw new IllegalStateException("Cannot start proxy; it has not been initialized.");
		}
		proxy.thread = new Thread(proxy);
		proxy.thread.start();
		proxy.addObserver(this);

		final String proxyUrl = String.format("http://127.0.0.1:%d/%s", proxy.port, url);

		((NotificationController) notifier).update(notificationIcon, notificationArt,
				context.getString(R.string.notification_buffering), songTitle, songArtist,
				isActive(), false);

		try {
			if (headers != null)
				mediaPlayer.setDataSource(context, Uri.parse(proxyUrl), headers);
			else
				mediaPlayer.setDataSource(proxyUrl);
		} catch (IllegalStateException ise) {
			mediaPlayer.reset();
			if (headers != null)
				mediaPlayer.setDataSource(context, Uri.parse(proxyUrl), headers);
			else
				mediaPlayer.setDataSource(proxyUrl);
		}
		mediaPlayer.prepareAsync();

		((NotificationController) notifier).update(notificationIcon, notificationArt,
				context.getString(R.string.notification_buffering), songTitle, songArtist,
				isActive(), false);

		startTime = 0L;
		lastStartTime = new Date().getTime();
	}

	// Resets and releases a media player off the calling thread.
	public static final class PlayerReleaser extends Thread {

		public final MediaPlayer player;

		public PlayerReleaser(final MediaPlayer player) {
			this.player = player;
		}

		@Override
		public final void run() {
			this.player.reset();
			this.player.release();
		}
	}

	/**
	 * Receive metadata updates from the proxy and queue them for dispatch.
	 */
	@Override
	public final void update(final Observable o, final Object arg) {
		// Only string updates from the current proxy are queued, and only while a callback is
		// registered.
		if (o == proxy && arg.getClass() == String.class && callback != null) {
			metadataQueue.add(new HostTime((String) arg, new Date().getTime()));
			// The dispatch delay is startTime, the measured buffering time, so metadata lines up
			// with what is heard.
			if (isActive())
				handler.postDelayed(metadataDispatcher, startTime);
		}
	}
}

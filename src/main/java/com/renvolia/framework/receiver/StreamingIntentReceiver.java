/*
 * Routes headphone-unplug and media-button broadcasts to a playback service by starting that
 * service with an action intent. onReceive picks the on-demand handler when either on-demand check
 * reports playing, and otherwise the streaming handler; it does nothing when
 * MainApplication.instance is null. Each handler sends its actions to the Chromecast service when
 * a cast session is connected, and to its own service otherwise. On headphone unplug it stops the
 * local service and sends nothing while casting. Action strings are the target class's package
 * name plus a suffix such as .action.STOP.
 */
package com.renvolia.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandService;
import com.renvolia.framework.player.StreamingService;

public class StreamingIntentReceiver extends BroadcastReceiver {

	/**
	 * Package of the Chromecast service class, used as the prefix of the action strings in cast
	 * intents.
	 */
	public static String chromecastPackageName() {
		return AimChromecastService.class.getPackage().getName();
	}

	/**
	 * Overridable so a subclass can route on-demand intents to another service class;
	 * onDemandPackageName follows whatever class is returned.
	 */
	public Class onDemandServiceClass() {
		return OnDemandService.class;
	}

	public final String onDemandPackageName() {
		return onDemandServiceClass().getPackage().getName();
	}

	/**
	 * Overridable like onDemandServiceClass; streamingPackageName derives the action prefix from
	 * it.
	 */
	public Class streamingServiceClass() {
		return StreamingService.class;
	}

	public final String streamingPackageName() {
		return streamingServiceClass().getPackage().getName();
	}

	public final void handleStreamingIntent(Context context, Intent intent) {
		if (context == null || intent == null)
			return;
		final String action = intent.getAction();
		if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			// The toast shows even while casting; only the stop intent is skipped then, which
			// leaves cast playback running.
			Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();

			if (!AimChromecast.getInstance().isConnected()) {
				Intent i = new Intent(streamingPackageName() + ".action.STOP", null,
						context,
						streamingServiceClass());
				context.startService(i);
			}

		} else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
			// The key event is read from the EXTRA_KEY_EVENT extra; a media-button intent without
			// extras throws here, and onReceive catches it.
			final KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			// Only the key-down half of each press is acted on, so one press sends one intent
			// rather than two.
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return;
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

					if (AimChromecast.getInstance().isConnected()) {
						Intent i = new Intent(chromecastPackageName()
								+ ".action.PLAY_PAUSE", null,
								context,
								AimChromecastService.class);
						context.startService(i);
					} else {
						Intent i = new Intent(streamingPackageName() + ".action.PLAY_PAUSE", null,
								context,
								streamingServiceClass());
						context.startService(i);
					}

					break;

				case KeyEvent.KEYCODE_MEDIA_PLAY:

					// KEYCODE_MEDIA_PLAY acts as a toggle here: while the stream plays it sends
					// STOP, and otherwise it sends PLAY.
					if (MainApplication.instance.isStreamingPlaying()) {
						if (AimChromecast.getInstance().isConnected()) {
							Intent i = new Intent(
									chromecastPackageName() + ".action.STOP",
									null,
									context,
									AimChromecastService.class);
							context.startService(i);
						} else {
							Intent i = new Intent(streamingPackageName()
									+ ".action.STOP", null,
									context,
									streamingServiceClass());
							context.startService(i);
						}

					} else {
						if (AimChromecast.getInstance().isConnected()) {
							Intent i = new Intent(
									chromecastPackageName() + ".action.PLAY",
									null,
									context,
									AimChromecastService.class);
							context.startService(i);
						} else {
							Intent i = new Intent(
									streamingPackageName() + ".action.PLAY",
									null,
									context,
									streamingServiceClass());
							context.startService(i);
						}

					}

					break;

				// Previous and next are forwarded unchanged to whichever service is chosen.
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					if (AimChromecast.getInstance().isConnected()) {
						Intent i = new Intent(
								chromecastPackageName() + ".action.PREVIOUS",
								null,
								context,
								AimChromecastService.class);
						context.startService(i);
					} else {
						Intent i = new Intent(
								streamingPackageName() + ".action.PREVIOUS", null,
								context,
								streamingServiceClass());
						context.startService(i);
					}

					break;

				case KeyEvent.KEYCODE_MEDIA_NEXT:
					if (AimChromecast.getInstance().isConnected()) {
						Intent i = new Intent(
								chromecastPackageName() + ".action.NEXT", null,
								context,
								AimChromecastService.class);
						context.startService(i);
					} else {
						Intent i = new Intent(
								streamingPackageName() + ".action.NEXT", null,
								context,
								streamingServiceClass());
						context.startService(i);
					}

					break;

				// Pause shares stop's branch because the streaming path has no separate pause
				// action.
				case KeyEvent.KEYCODE_MEDIA_STOP:
				case KeyEvent.KEYCODE_MEDIA_PAUSE:

					if (AimChromecast.getInstance().isConnected()) {
						Intent i = new Intent(
								chromecastPackageName() + ".action.STOP", null,
								context,
								AimChromecastService.class);
						context.startService(i);
					} else {
						Intent i = new Intent(
								streamingPackageName() + ".action.STOP", null,
								context,
								streamingServiceClass());
						context.startService(i);
					}

					break;
			}
		}
	}

	public final void handleOnDemandIntent(Context context, Intent intent) {
		if (context == null || intent == null)
			return;
		final String action = intent.getAction();
		// Same unplug handling as the streaming path, but aimed at the on-demand service.
		if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();

			if (!AimChromecast.getInstance().isConnected()) {
				Intent i = new Intent(onDemandPackageName() + ".action.STOP", null,
						context,
						onDemandServiceClass());
				context.startService(i);
			}

		} else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
			final KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return;
			switch (event.getKeyCode()) {

				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				// The headset hook button counts as play/pause only on the on-demand path; the
				// streaming switch has no case for it.
				case KeyEvent.KEYCODE_HEADSETHOOK:

					if (AimChromecast.getInstance().isConnected()) {
						Intent i = new Intent(chromecastPackageName()
								+ ".action.PLAY_PAUSE", null,
								context,
								AimChromecastService.class);
						context.startService(i);
					} else {
						Intent i = new Intent(onDemandPackageName() + ".action.PLAY_PAUSE", null,
								context,
								onDemandServiceClass());
						context.startService(i);
					}

					break;

				case KeyEvent.KEYCODE_MEDIA_STOP:

					if (AimChromecast.getInstance().isConnected()) {
						Intent i = new Intent(chromecastPackageName()
								+ ".action.STOP", null,
								context,
								AimChromecastService.class);
						context.startService(i);
					} else {
						Intent i = new Intent(onDemandPackageName() + ".action.STOP",
								null,
								context,
								onDemandServiceClass());
						context.startService(i);
					}

					break;

				case KeyEvent.KEYCODE_MEDIA_PLAY:

					// Check if audio playing
					if (MainApplication.instance.isOnDemandPlaying()) {

						// Unlike the streaming path, a play key during on-demand playback sends
						// PAUSE_ONDEMAND instead of stopping.
						if (AimChromecast.getInstance().isConnected()) {
							Intent i = new Intent(chromecastPackageName()
									+ ".action.PAUSE_ONDEMAND", null,
									context,
									AimChromecastService.class);
							context.startService(i);
						} else {
							Intent i = new Intent(onDemandPackageName()
									+ ".action.PAUSE_ONDEMAND", null,
									context,
									onDemandServiceClass());
							context.startService(i);
						}

					} else {
						if (AimChromecast.getInstance().isConnected()) {
							Intent i = new Intent(chromecastPackageName() + ".action.PLAY", null,
									context,
									AimChromecastService.class);
							context.startService(i);
						} else {
							Intent i = new Intent(onDemandPackageName() + ".action.PLAY", null,
									context,
									onDemandServiceClass());
							context.startService(i);
						}
					}

					break;

				// On demand, pause and stop map to different actions: PAUSE_ONDEMAND here, STOP
				// above.
				case KeyEvent.KEYCODE_MEDIA_PAUSE:

					if (AimChromecast.getInstance().isConnected()) {
						Intent i = new Intent(chromecastPackageName()
								+ ".action.PAUSE_ONDEMAND", null,
								context,
								AimChromecastService.class);
						context.startService(i);
					} else {
						Intent i = new Intent(onDemandPackageName() + ".action.PAUSE_ONDEMAND", null,
								context,
								onDemandServiceClass());
						context.startService(i);
					}

					break;

				default:
					break;
			}
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			final MainApplication mainApp = MainApplication.instance;
			// isOnDemand is true when either on-demand check reports playing; a null instance
			// counts as not on-demand.
			final boolean isOnDemand = mainApp != null
					&& (mainApp.isOnDemandPlaying() || mainApp.isOnDemandPlaying2());

			if (isOnDemand)
				handleOnDemandIntent(context, intent);
			else {
				// Repeats both on-demand checks. If they still read false, only a null instance
				// blocks the streaming handler, so a broadcast that arrives with no application
				// instance is dropped.
				final boolean isStreaming = mainApp != null
						&& !mainApp.isOnDemandPlaying() && !mainApp.isOnDemandPlaying2();

				if (isStreaming)
					handleStreamingIntent(context, intent);
			}
		} catch (Exception ex) {
			// Any exception from either handler is printed, and the broadcast is otherwise
			// dropped.
			ex.printStackTrace();
		}
	}
}

/*
 * Enumerates audio output routes, each with a display label that toString returns instead of the
 * constant name: BLUETOOTH_MODE prints BluetoothA2DPOutput.
 */
package com.renvolia.framework.analytics;

public enum AudioMode {

	DEFAULT_MODE("Speaker"),
	CHROMECAST_MODE("Chromecast"),
	BLUETOOTH_MODE("BluetoothA2DPOutput"),
	HEADPHONES_MODE("Headphones"),
	ANDROID_AUTO_MODE("CarAudio"),
	ANDROID_TV_MODE("AndroidTV");

	private final String text;

	AudioMode(final String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}

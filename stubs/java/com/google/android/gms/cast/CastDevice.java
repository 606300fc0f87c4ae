/*
 * Stand-in for the Google Cast SDK (com.google.android.gms:play-services-cast), which is not served
 * here: the members the player framework calls, with plain in-memory behaviour.
 */
package com.google.android.gms.cast;

/** A cast receiver device. */
public final class CastDevice {
    private final String deviceId;
    private final String friendlyName;

    public CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}

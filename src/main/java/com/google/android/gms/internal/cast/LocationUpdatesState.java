package com.google.android.gms.internal.cast;

/**
 * Whether the SDK's location updates are registered: set by the registration's success and
 * failure callbacks.
 */
public final class LocationUpdatesState {
    public static volatile boolean registered;
}

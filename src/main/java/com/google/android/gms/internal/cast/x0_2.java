package com.google.android.gms.internal.cast;

/**
 * Whether the SDK's location updates are registered: set by the registration's success and
 * failure callbacks.
 */
public final class x0_2 {
    public static volatile boolean a_5;
}

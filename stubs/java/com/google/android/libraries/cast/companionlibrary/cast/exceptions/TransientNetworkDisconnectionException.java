/*
 * Stand-in for the Cast Companion Library (com.google.android.libraries.cast.companionlibrary:ccl),
 * which is not served here. It also stands in for the cast device: a device chosen with
 * onDeviceSelected connects at once, and the media it is given plays on an in-memory clock.
 */
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
    public TransientNetworkDisconnectionException() {
    }

    public TransientNetworkDisconnectionException(String message) {
        super(message);
    }
}

/*
 * Stand-in for the Cast Companion Library (com.google.android.libraries.cast.companionlibrary:ccl),
 * which is not served here. It also stands in for the cast device: a device chosen with
 * onDeviceSelected connects at once, and the media it is given plays on an in-memory clock.
 */
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {
    public NoConnectionException() {
    }

    public NoConnectionException(String message) {
        super(message);
    }
}

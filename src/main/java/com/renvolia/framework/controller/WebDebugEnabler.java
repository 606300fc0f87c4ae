/*
 * Runnable that switches on remote debugging of WebView contents for the whole app process.
 */
package com.renvolia.framework.controller;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public final class WebDebugEnabler implements Runnable {

    @SuppressLint({"NewApi"})
    @Override
    public final void run() {
        WebView.setWebContentsDebuggingEnabled(true);
    }
}

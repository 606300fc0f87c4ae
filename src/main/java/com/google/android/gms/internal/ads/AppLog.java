package com.google.android.gms.internal.ads;

import android.util.Log;

/**
 * The app's logger: debug and error lines under one tag.
 */
public final class AppLog {

    public static final String TAG = "AIM";

    /** Debug lines are written while this is set. */
    public static boolean debugEnabled = false;

    /** Caller tracing is written while this and {@link #debugEnabled} are set. */
    public static boolean traceCallers = false;

    private AppLog() {
    }

    /** Debug line. */
    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    /** Error line, always written. */
    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** Trace line. */
    public static void trace(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    /** Debug line made of a prefix and a value. */
    public static void debug(StringBuilder sb, Object value) {
        debug(sb.append(value).toString());
    }

    /** Error line made of a prefix and the throwable's message. */
    public static void error(Throwable e, StringBuilder sb) {
        error(sb.append(e.getMessage()).toString());
    }

    /** The caller of the method that calls this: class name, method name and line. */
    public static String[] caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StackTraceElement caller = stack.length > 2 ? stack[2] : stack[stack.length - 1];
        return new String[]{caller.getClassName(), caller.getMethodName(), String.valueOf(caller.getLineNumber())};
    }
}

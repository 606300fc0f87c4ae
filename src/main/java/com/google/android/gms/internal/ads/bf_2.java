package com.google.android.gms.internal.ads;

import android.util.Log;

/**
 * The app's logger (named as the shrunk build named it): debug and error lines under one tag.
 */
public final class bf_2 {

    public static final String TAG = "AIM";

    /** Debug lines are written while this is set. */
    public static boolean t = false;

    /** Caller tracing is written while this and {@link #t} are set. */
    public static boolean A = false;

    private bf_2() {
    }

    /** Debug line. */
    public static void f(String msg) {
        if (t) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    /** Error line, always written. */
    public static void g(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** Trace line. */
    public static void d(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    /** Debug line made of a prefix and a value. */
    public static void f(StringBuilder sb, Object value) {
        f(sb.append(value).toString());
    }

    /** Error line made of a prefix and the throwable's message. */
    public static void e(Throwable e, StringBuilder sb) {
        g(sb.append(e.getMessage()).toString());
    }

    /** The caller of the method that calls this: class name, method name and line. */
    public static String[] h() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StackTraceElement caller = stack.length > 2 ? stack[2] : stack[stack.length - 1];
        return new String[]{caller.getClassName(), caller.getMethodName(), String.valueOf(caller.getLineNumber())};
    }
}

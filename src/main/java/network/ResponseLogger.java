package network;

import android.util.Log;

import app.analytics.util.TimeConstants;

import retrofit2.Response;

/**
 * Logs an unsuccessful reply of the SDK's server: its status, message and error body.
 */
public final class ResponseLogger {

    public static void logResponse(final Response<?> response) {
        if (!Log.isLoggable("Serendipity", TimeConstants.LOG_LEVEL)) {
            return;
        }
        String errorBody = null;
        try {
            errorBody = response.errorBody() != null ? response.errorBody().string() : null;
        } catch (final Exception ignored) {
        }
        Log.println(TimeConstants.LOG_LEVEL, "Serendipity", response.raw().request().url() + " -> " + response.code()
                + " " + response.message() + (errorBody != null ? ": " + errorBody : ""));
    }
}

/*
 * Carries the generic List<String> type so Gson can parse JSON string lists.
 */
package app.analytics;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public final class StringListTypeToken extends TypeToken<List<String>> {
}

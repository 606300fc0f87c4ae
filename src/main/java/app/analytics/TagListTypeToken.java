/*
 * Gson type token for List<String>, used to write and read cluster tag lists.
 */
package app.analytics;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class TagListTypeToken extends TypeToken<List<String>> {
}

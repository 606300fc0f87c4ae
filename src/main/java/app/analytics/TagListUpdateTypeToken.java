/*
 * Gson type token for List<String>, used when updated cluster tags are written.
 */
package app.analytics;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class TagListUpdateTypeToken extends TypeToken<List<String>> {
}

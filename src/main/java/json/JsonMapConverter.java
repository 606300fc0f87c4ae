package json;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Stores an event's properties as a JSON object string.
 */
public final class JsonMapConverter {
    public static final JsonAdapter<Map<String, Object>> mapAdapter =
            new Moshi.Builder().build().adapter(Types.newParameterizedType(Map.class, String.class, Object.class));

    private JsonMapConverter() {
    }

    public static String fromMap(Map<String, Object> map) {
        return mapAdapter.toJson(map);
    }

    /** A NULL column gives an empty map. */
    public static Map<String, Object> toMap(String json) {
        if (json == null) {
            return Collections.emptyMap();
        }
        try {
            return mapAdapter.fromJson(json);
        } catch (IOException e) {
            throw new IllegalStateException("Stored event properties are not a JSON object", e);
        }
    }
}

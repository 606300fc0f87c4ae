package lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads back an event's segments, which are stored joined with ",".
 */
public final class JsonListConverter {
    private JsonListConverter() {
    }

    /** A NULL or empty column gives an empty list. */
    public static List<String> toList(String joined) {
        if (joined == null || joined.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(joined.split(",", -1)));
    }
}

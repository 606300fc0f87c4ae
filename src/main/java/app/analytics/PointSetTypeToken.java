package app.analytics;

import com.google.gson.reflect.TypeToken;
import com.norrilor.serendipity.internal.dbscan.apache.Point;

import java.util.Set;

/**
 * Captures the generic Set<Point> type, which a plain Class object cannot express.
 * Keeps the generic Set<Point> type for JSON parsing of the points column.
 */
public final class PointSetTypeToken extends TypeToken<Set<Point>> {
}

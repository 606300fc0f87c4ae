package app.analytics;

import com.norrilor.serendipity.internal.dbscan.apache.Point;

import java.util.Set;

import reflect.TypeCapture;

/**
 * Captures the generic Set<Point> type, which a plain Class object cannot express.
 */
public final class PointSetTypeToken extends TypeCapture<Set<Point>> {
}

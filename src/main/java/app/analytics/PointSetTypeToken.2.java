package app.analytics;

import app.reflect.TypeHolder;

import com.norrilor.serendipity.internal.dbscan.apache.Point;

import java.util.Set;

/**
 * Keeps the generic Set<Point> type for JSON parsing of the points column.
 */
public final class PointSetTypeToken extends TypeHolder< Set<Point>> {
}

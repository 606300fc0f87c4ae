package app.analytics.util;

import java.util.Collection;

/**
 * Null-safe checks on collections.
 */
public final class ListUtils {

    public static boolean isNotEmpty(final Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isEmpty(final Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean hasItems(final Collection<?> list) {
        return isNotEmpty(list);
    }
}

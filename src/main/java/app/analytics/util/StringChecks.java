package app.analytics.util;

/**
 * Null-safe checks on strings.
 */
public final class StringChecks {

    public static boolean isNotEmpty(final String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean hasText(final String value) {
        return isNotBlank(value);
    }

    public static boolean isNotBlank(final String value) {
        return value != null && !value.trim().isEmpty();
    }
}

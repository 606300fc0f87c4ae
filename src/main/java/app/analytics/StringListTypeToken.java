package app.analytics;

import java.util.List;

import reflect.TypeCapture;

/**
 * Captures List<String> as a full generic type, which a plain Class cannot.
 */
public final class StringListTypeToken extends TypeCapture<List<String>> {
}

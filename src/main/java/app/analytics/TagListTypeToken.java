package app.analytics;

import app.reflect.TypeHolder;

import java.util.List;

/**
 * Carries the List<String> type used to read the tags column from JSON.
 */
public final class TagListTypeToken extends TypeHolder<List<String>> {
}

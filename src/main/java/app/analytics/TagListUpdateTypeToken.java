package app.analytics;

import app.reflect.TypeHolder;

import java.util.List;

/**
 * Carries the List<String> type used to serialise the tags in updateTags.
 */
public final class TagListUpdateTypeToken extends TypeHolder<List<String>> {
}

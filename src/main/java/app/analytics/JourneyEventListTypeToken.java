package app.analytics;

import com.google.gson.reflect.TypeToken;
import com.norrilor.serendipity.internal.storage.model.JourneyEvent;

import java.util.List;

/**
 * Carries the List<JourneyEvent> type used to read the journey events column from JSON.
 */
public final class JourneyEventListTypeToken extends TypeToken<List<JourneyEvent>> {
}

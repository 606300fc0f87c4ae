package results;

import java.util.List;

/**
 * The journey events read for one visited cluster.
 */
public final class JourneyEventResult {
    public final List<?> events;

    public JourneyEventResult(final List<?> events) {
        this.events = events;
    }
}

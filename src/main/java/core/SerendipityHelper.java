package core;

/**
 * Per-instance state of the SDK facade: when it was created.
 */
public final class SerendipityHelper {
    public final long createdAt = System.currentTimeMillis();
}

package hashing;

/**
 * A user hash offered by another app of the same client, with when it was made. Candidates order
 * oldest first, so every app settles on the first hash made.
 */
public final class HashCandidate implements Comparable<HashCandidate> {
    public final String hash;
    public final long epoch;

    public HashCandidate(final String hash, final long epoch) {
        this.hash = hash;
        this.epoch = epoch;
    }

    @Override
    public int compareTo(final HashCandidate other) {
        return Long.compare(epoch, other.epoch);
    }
}

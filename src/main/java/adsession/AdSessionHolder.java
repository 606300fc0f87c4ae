package adsession;

/**
 * Holds the number of advert sessions the application keeps open at once.
 */
public final class AdSessionHolder {

    public final int maxSessions;

    public AdSessionHolder(int maxSessions) {
        this.maxSessions = maxSessions;
    }
}

package common;

/**
 * The stream host that playout.HostSelector picked for a request, with the timeout to use for it
 * in seconds.
 */
public final class HostChoice {
    public String host;
    public int timeout;
    public int responseTime;

    public HostChoice(int timeout, int responseTime) {
        this.timeout = timeout;
        this.responseTime = responseTime;
    }
}

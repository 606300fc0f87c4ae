/*
 * Pairs a host name with a time in milliseconds.
 */
package playout;

public final class HostTime {
	public String host;
	public long timeMillis;
	public HostTime(String host, long timeMillis) {
		this.host = host;
		this.timeMillis = timeMillis;
	}
}

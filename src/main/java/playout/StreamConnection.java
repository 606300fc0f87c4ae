/*
 * Holds an HTTP connection, its input stream, and a list of StreamHeader entries that the
 * constructor creates empty.
 */
package playout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public final class StreamConnection {

	public HttpURLConnection connection = null;
	public InputStream stream = null;
	public ArrayList<StreamHeader> hosts = null;
	
	public StreamConnection() {
		this.hosts = new ArrayList<StreamHeader>();
	}
}

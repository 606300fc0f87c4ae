package standin;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;

/**
 * Stand-in for the audio-ad SDK's device-data collector (host collector.audioad.example): it takes
 * the device profile, polling and motion-sample uploads POSTed to /v1/profile, /v1/polling and
 * /v1/dynamic, and answers 200 when the request carries the listener, installation and schema
 * headers and a JSON body whose headerFields repeat the listener id, else 400.
 */
public final class DataCollectorApi {
    public static final String HOST = "collector.audioad.example";

    private DataCollectorApi() {
    }

    /** Adds the server's routes to the stand-in server. */
    public static void install() {
        for (String endpoint : new String[] {"/v1/profile", "/v1/polling", "/v1/dynamic"}) {
            StandInServer.route(HOST, endpoint, DataCollectorApi::upload);
        }
    }

    private static MockResponse upload(RecordedRequest request) {
        try {
            String listenerId = request.getHeader("ListenerID");
            JSONObject body = new JSONObject(request.getBody().clone().readUtf8());
            boolean complete = "POST".equals(request.getMethod()) && listenerId != null
                    && request.getHeader("InstallationID") != null && "2".equals(request.getHeader("SchemaVersion"))
                    && listenerId.equals(body.getJSONObject("headerFields").getString("listenerID"));
            return new MockResponse().setResponseCode(complete ? 200 : 400);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400);
        }
    }
}

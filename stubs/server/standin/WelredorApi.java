package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the audience-segment SDK's server (com.welredor.android.Welredor.BASE_URL, host
 * api.welredor.example): it takes the events the SDK publishes (a JSON array) when the request
 * carries an API key, keeps them, and answers each with the id it gave it; without a key it
 * refuses them (401). It serves the segment queries the SDK runs on the device
 * (stubs/data/welredor/queries.json) to requests with an API key.
 */
public final class WelredorApi {
    public static final String HOST = "api.welredor.example";

    private static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());

    private WelredorApi() {
    }

    /** Adds the server's routes to the stand-in server. */
    public static void install() {
        StandInServer.route(HOST, "/v2.0/events", WelredorApi::events);
        StandInServer.route(HOST, "/v2.0/queries", WelredorApi::queries);
    }

    /** The events received so far, each with the id it was given. */
    public static List<JSONObject> received() {
        return events;
    }

    private static MockResponse queries(RecordedRequest request) throws Exception {
        String key = request.getRequestUrl().queryParameter("k");
        if (key == null || key.isEmpty()) {
            return new MockResponse().setResponseCode(401);
        }
        return StandInServer.file("welredor/queries.json", "application/json");
    }

    private static MockResponse events(RecordedRequest request) throws Exception {
        String key = request.getRequestUrl().queryParameter("k");
        if (!"POST".equals(request.getMethod()) || key == null || key.isEmpty()) {
            return new MockResponse().setResponseCode(401);
        }
        JSONArray posted = new JSONArray(request.getBody().readUtf8());
        JSONArray ids = new JSONArray();
        for (int i = 0; i < posted.length(); i++) {
            JSONObject event = posted.getJSONObject(i).put("id", UUID.randomUUID().toString());
            events.add(event);
            ids.put(new JSONObject().put("id", event.getString("id")));
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(ids.toString());
    }
}

package standin;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the audio-ad SDK's analytics collector (host mercury.audioad.example): it takes
 * batches of events POSTed as JSON to /events ({"events": [{uuid, topic, payload, clientFields}]})
 * and answers 200, or 400 for a batch that lacks one of those fields. Tests read the batches back
 * with StandInServer.requests("/events").
 */
public final class AdAnalyticsApi {
    public static final String MERCURY_HOST = "mercury.audioad.example";

    private AdAnalyticsApi() {
    }

    /** Adds the server's routes to the stand-in server. */
    public static void install() {
        StandInServer.route(MERCURY_HOST, "/events", AdAnalyticsApi::events);
    }

    private static MockResponse events(RecordedRequest request) {
        try {
            JSONArray events = new JSONObject(request.getBody().clone().readUtf8()).getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                for (String field : new String[] {"uuid", "topic", "payload", "clientFields"}) {
                    if (event.optString(field).isEmpty()) {
                        return new MockResponse().setResponseCode(400);
                    }
                }
            }
            return new MockResponse().setResponseCode(200);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400);
        }
    }
}

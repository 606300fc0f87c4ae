package standin;

import java.util.Iterator;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;

/**
 * Stand-in for the analytics service the audio-ad SDK's Pinpoint connector uploads to
 * (PutEvents: POST /v1/apps/{project}/events on pinpoint.{region}.amazonaws.com, region
 * "example-1" here). A request without an AWS Signature Version 4 Authorization header and
 * X-Amz-Date gets 403; a body without a BatchItem of endpoints with Events gets 400; otherwise 202
 * with an "Accepted" result for each endpoint and event, as the service answers.
 */
public final class PinpointApi {
    public static final String REGION = "example-1";
    public static final String HOST = "pinpoint." + REGION + ".amazonaws.com";

    private PinpointApi() {
    }

    /** Adds the service's route to the stand-in server. */
    public static void install() {
        StandInServer.route(HOST, "/v1/apps/", PinpointApi::putEvents);
    }

    private static MockResponse putEvents(RecordedRequest request) throws Exception {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || request.getHeader("X-Amz-Date") == null
                || !authorization.matches("AWS4-HMAC-SHA256 Credential=\\S+/" + REGION + "/mobiletargeting/aws4_request, SignedHeaders=\\S+, Signature=[0-9a-f]{64}")) {
            return json(403, new JSONObject().put("message", "Missing Authentication Token"));
        }
        JSONObject results = new JSONObject();
        try {
            JSONObject batch = new JSONObject(request.getBody().clone().readUtf8()).getJSONObject("BatchItem");
            for (Iterator<String> endpoints = batch.keys(); endpoints.hasNext(); ) {
                String endpoint = endpoints.next();
                JSONObject events = new JSONObject();
                for (Iterator<String> ids = batch.getJSONObject(endpoint).getJSONObject("Events").keys(); ids.hasNext(); ) {
                    events.put(ids.next(), accepted());
                }
                results.put(endpoint, new JSONObject().put("EndpointItemResponse", accepted()).put("EventsItemResponse", events));
            }
        } catch (Exception e) {
            return json(400, new JSONObject().put("message", "BadRequestException: " + e.getMessage()));
        }
        return json(202, new JSONObject().put("Results", results));
    }

    private static JSONObject accepted() throws Exception {
        return new JSONObject().put("Message", "Accepted").put("StatusCode", 202);
    }

    private static MockResponse json(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}

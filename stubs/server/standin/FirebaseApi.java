package standin;

import java.util.UUID;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;

import org.json.JSONObject;

/**
 * Stand-in for Firebase's installations server (host firebaseinstallations.googleapis.com), which
 * Firebase Messaging asks for an auth token before it asks Google Play services for the push token:
 * POST /v1/projects/{project}/installations registers the installation id (FID) that the device made
 * and answers it with a refresh token and an auth token; .../installations/{fid}/authTokens:generate
 * answers a new auth token. A request without the API key that the app's google_api_key holds is
 * refused (403). The device here has no Google Play services, so no push token follows.
 */
public final class FirebaseApi {
    public static final String HOST = "firebaseinstallations.googleapis.com";
    public static final String API_KEY = "AIzaStandInPlaceholderKey00000000000000";

    private FirebaseApi() {
    }

    /** Adds the server's routes to the stand-in server. */
    public static void install() {
        StandInServer.route(HOST, "/v1/projects/", FirebaseApi::installations);
    }

    private static MockResponse installations(RecordedRequest request) throws Exception {
        if (!API_KEY.equals(request.getHeader("x-goog-api-key")) || !"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(403);
        }
        JSONObject token = new JSONObject().put("token", UUID.randomUUID().toString()).put("expiresIn", "604800s");
        if (request.getPath().endsWith("/authTokens:generate")) {
            return json(token);
        }
        Buffer body = request.getBody().clone();
        String text = "gzip".equals(request.getHeader("Content-Encoding"))
                ? Okio.buffer(Okio.source(new GZIPInputStream(body.inputStream()))).readUtf8() : body.readUtf8();
        String fid = new JSONObject(text).getString("fid");
        return json(new JSONObject().put("name", request.getRequestUrl().encodedPath().substring(4) + "/" + fid).put("fid", fid)
                .put("refreshToken", UUID.randomUUID().toString()).put("authToken", token));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}

package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

/**
 * Stand-in for the location and consumption SDK's server (the API a client configures, host
 * api.norrilor.example): it registers installs (framework id and password), gives session tokens
 * to registered frameworks with the client's secret, takes the service-layer posts (consumption,
 * batch, list, sessions, journeys, cloud token), sessions and analytics of a valid token, and
 * answers the postcode lookup from stubs/data/norrilor/postcodes.json (by postcode sector) and the
 * TCF vendor restrictions of a client from stubs/data/norrilor/tcf.json.
 */
public final class NorrilorApi {
    public static final String HOST = "api.norrilor.example";

    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<>());

    private NorrilorApi() {
    }

    /** Adds the server's routes to the stand-in server. */
    public static void install() {
        StandInServer.route(HOST, "/mobile/api/v1.0/fwm/register", NorrilorApi::register);
        StandInServer.route(HOST, "/mobile/api/v1.0/fwm/get_auth_token", NorrilorApi::auth);
        StandInServer.route(HOST, "/mobile/api/v1.0/core/", NorrilorApi::post);
        StandInServer.route(HOST, "/mobile/api/v1.0/fwm/analytics", NorrilorApi::post);
        StandInServer.route(HOST, "/mobile/api/v1.0/geo/get_socioeconomic_code_from_postcode", NorrilorApi::postcode);
        StandInServer.route(HOST, "/mobile/api/v1.0/fwm/tcf_vendor_restrictions", NorrilorApi::tcf);
    }

    /** The service-layer posts received with a valid token, each with its "path" added. */
    public static List<JSONObject> received() {
        return posts;
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse register(RecordedRequest request) throws Exception {
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        if (body.optString("client_id").isEmpty() || body.optString("client_secret").isEmpty()) {
            return new MockResponse().setResponseCode(400);
        }
        String frameworkId = UUID.randomUUID().toString();
        String password = UUID.randomUUID().toString();
        passwords.put(frameworkId, password);
        return json(new JSONObject().put("framework_id", frameworkId).put("password", password));
    }

    private static MockResponse auth(RecordedRequest request) throws Exception {
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        String password = passwords.get(body.optString("framework_id"));
        if (password == null || !password.equals(body.optString("password")) || body.optString("client_secret").isEmpty()) {
            return new MockResponse().setResponseCode(401);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, body.getString("framework_id"));
        return json(new JSONObject().put("authentication_token", token).put("time_to_expiry", 3600));
    }

    private static boolean authorised(RecordedRequest request) {
        String token = request.getHeader("Authentication-Token");
        return token != null && tokens.containsKey(token);
    }

    private static MockResponse post(RecordedRequest request) throws Exception {
        if (!authorised(request)) {
            return new MockResponse().setResponseCode(401);
        }
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        posts.add(body.put("path", request.getRequestUrl().encodedPath()));
        return json(new JSONObject().put("status", "ok"));
    }

    private static MockResponse tcf(RecordedRequest request) throws Exception {
        if (request.getRequestUrl().queryParameter("client_id") == null) {
            return new MockResponse().setResponseCode(400);
        }
        return StandInServer.file("norrilor/tcf.json", "application/json");
    }

    private static MockResponse postcode(RecordedRequest request) throws Exception {
        if (!authorised(request)) {
            return new MockResponse().setResponseCode(401);
        }
        String sector = request.getRequestUrl().queryParameter("postcode");
        JSONObject sectors = new JSONObject(new String(Files.readAllBytes(StandInServer.data("norrilor/postcodes.json")), StandardCharsets.UTF_8));
        JSONObject postcodes = sectors.optJSONObject(sector);
        return json(new JSONObject().put("postcodes", postcodes != null ? postcodes : new JSONObject()));
    }
}

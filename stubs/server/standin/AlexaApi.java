package standin;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

/**
 * Stand-in for the voice-assistant servers that analytics2.AlexaAccountLinker calls at their fixed
 * addresses: the sign-in page (www.amazon.com /ap/oa), which for the signed-in Amazon user issues a
 * code to the skill's client and sends the browser back to its redirect address with the code, scope
 * and state; the token server (api.amazon.com /auth/o2/token), which turns such a code, with the
 * client's secret and the same redirect address, into an access and a refresh token; and the skill
 * API (api.eu.amazonalexa.com), which enables the skill for the token's user and links the account
 * with the app's authorisation code, redeemed at the app's auth server (AppApi). The skill registered
 * here is the one of the app's config (stubs/data/app/config.xml, section "alexa").
 */
public final class AlexaApi {
    public static final String SIGN_IN_HOST = "www.amazon.com";
    public static final String TOKEN_HOST = "api.amazon.com";
    public static final String SKILL_HOST = "api.eu.amazonalexa.com";
    public static final String CLIENT_ID = "standin-alexa-client";
    public static final String CLIENT_SECRET = "standin-alexa-secret";
    public static final String SKILL_ID = "standin-alexa-skill";
    /** The Amazon user signed in to the browser. */
    public static final String AMAZON_USER = "amzn1.account.STANDIN";

    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    /** The app's user id linked to each Amazon user that enabled the skill. */
    public static final Map<String, String> links = new HashMap<>();

    private AlexaApi() {
    }

    /** Adds the routes of the three hosts to the stand-in server. */
    public static void install() {
        StandInServer.route(SIGN_IN_HOST, "/ap/oa", AlexaApi::signIn);
        StandInServer.route(TOKEN_HOST, "/auth/o2/token", AlexaApi::token);
        StandInServer.route(SKILL_HOST, "/v1/users/~current/skills/", AlexaApi::enablement);
    }

    private static synchronized MockResponse signIn(RecordedRequest request) throws Exception {
        HttpUrl url = request.getRequestUrl();
        String redirect = url.queryParameter("redirect_uri");
        if (!CLIENT_ID.equals(url.queryParameter("client_id")) || !"code".equals(url.queryParameter("response_type")) || redirect == null) {
            return new MockResponse().setResponseCode(400).setBody("unknown client or response type");
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, redirect);
        return new MockResponse().setResponseCode(302).setHeader("Location", redirect + "?code=" + code + "&scope="
                + URLEncoder.encode(url.queryParameter("scope"), "UTF-8") + "&state=" + url.queryParameter("state"));
    }

    private static synchronized MockResponse token(RecordedRequest request) throws Exception {
        JSONObject body = new JSONObject(request.getBody().clone().readUtf8());
        String redirect = codes.remove(body.optString("code"));
        if (!"authorization_code".equals(body.optString("grant_type")) || redirect == null || !redirect.equals(body.optString("redirect_uri"))
                || !CLIENT_ID.equals(body.optString("client_id")) || !CLIENT_SECRET.equals(body.optString("client_secret"))) {
            return json(400, new JSONObject().put("error", "invalid_grant"));
        }
        String token = "Atza|" + UUID.randomUUID();
        tokens.put(token, AMAZON_USER);
        return json(200, new JSONObject().put("access_token", token).put("refresh_token", "Atzr|" + UUID.randomUUID())
                .put("token_type", "bearer").put("expires_in", 3600));
    }

    private static synchronized MockResponse enablement(RecordedRequest request) throws Exception {
        String auth = request.getHeader("Authorization");
        String user = auth != null ? tokens.get(auth.replace("Bearer ", "")) : null;
        if (user == null) {
            return json(401, new JSONObject().put("message", "Token is invalid"));
        }
        if (!request.getPath().equals("/v1/users/~current/skills/" + SKILL_ID + "/enablement") || !"POST".equals(request.getMethod())) {
            return json(404, new JSONObject().put("message", "No such skill"));
        }
        JSONObject body = new JSONObject(request.getBody().clone().readUtf8());
        JSONObject link = body.getJSONObject("accountLinkRequest");
        String appUser = "AUTH_CODE".equals(link.optString("type")) ? AppApi.redeem(link.optString("authCode"), link.optString("redirectUri")) : null;
        if (appUser == null) {
            return json(400, new JSONObject().put("message", "Account linking failed"));
        }
        links.put(user, appUser);
        return json(201, new JSONObject().put("status", "ENABLED").put("accountLink", new JSONObject().put("status", "LINKED"))
                .put("skill", new JSONObject().put("id", SKILL_ID).put("stage", body.optString("stage"))).put("user", new JSONObject().put("id", user)));
    }

    private static MockResponse json(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}

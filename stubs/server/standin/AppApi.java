package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's own API (analytics2.ApiUrls, host api.radioapp.example) and for the app's
 * config document (Application.getBrandCode, host apps1.stationconfig.example). Accounts are those
 * of stubs/data/app/users.json plus the ones registered; a login or a registration answers the init
 * feed with the user's id and an X-Authorization token, which later requests send back. Feeds come
 * from the files of stubs/data/app; subscriptions, bookmarks and progress are kept per user. It also
 * stands in for the web site the data links to (pages, images, an HLS playlist over each audio), the
 * in-stream events and the account server's user record (shepherdApiUrl). Its auth server gives a
 * signed-in user the code that links the voice assistant's account (AlexaApi redeems it).
 */
public final class AppApi {
    public static final String HOST = "api.radioapp.example";
    public static final String CONFIG_HOST = "apps1.stationconfig.example";

    private static final Map<String, JSONObject> usersByToken = new HashMap<>();
    private static final Map<String, JSONObject> registered = new HashMap<>();
    private static final Map<String, List<JSONObject>> subscriptions = new HashMap<>();
    private static final List<String[]> changes = new ArrayList<>();
    private static final Map<String, String[]> authCodes = new HashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(1000);

    private AppApi() {
    }

    /** Adds the routes of both hosts to the stand-in server. */
    public static void install() {
        StandInServer.route(CONFIG_HOST, "/startup/radio/stationapps/", request -> xml(read("config.xml")));
        StandInServer.route(HOST, "/init/", AppApi::init);
        StandInServer.route(HOST, "/login/", AppApi::login);
        StandInServer.route(HOST, "/register/", AppApi::register);
        StandInServer.route(HOST, "/logout/", AppApi::logout);
        StandInServer.route(HOST, "/auth/authorizationCode", AppApi::authorizationCode);
        StandInServer.route(HOST, "/resetPassword/", AppApi::resetPassword);
        StandInServer.route(HOST, "/premiumStatusForUser", AppApi::premiumStatus);
        StandInServer.route(HOST, "/premiumInfo", request -> json(read("premium_info.json")));
        StandInServer.route(HOST, "/languages", request -> json(read("languages.json")));
        StandInServer.route(HOST, "/stations", request -> json(read("stations.json")));
        StandInServer.route(HOST, "/nowplaying", AppApi::nowPlaying);
        StandInServer.route(HOST, "/playlist/", AppApi::playlist);
        StandInServer.route(HOST, "/audio/", FrameworkApi::stream);
        StandInServer.route(HOST, "/blocks", request -> json(read("blocks.json")));
        StandInServer.route(HOST, "/shows", request -> json(read("shows.json")));
        StandInServer.route(HOST, "/audibles", AppApi::audibles);
        StandInServer.route(HOST, "/videoEvents", request -> json(read("video_events.json")));
        StandInServer.route(HOST, "/subscriptions", AppApi::subscriptions);
        StandInServer.route(HOST, "/search", AppApi::search);
        StandInServer.route(HOST, "/postcode", AppApi::postcode);
        StandInServer.route(HOST, "/instream/", request -> xml(read("instream.xml")));
        StandInServer.route(HOST, "/shepherd/users/", AppApi::shepherdUser);
        StandInServer.route(HOST, "/pages/", AppApi::page);
        StandInServer.route(HOST, "/images/", request -> StandInServer.file("app/image.png", "image/png"));
        StandInServer.route(HOST, "/hls/", AppApi::hlsPlaylist);
    }

    /** Forgets the tokens, registrations and subscriptions made so far. */
    public static synchronized void reset() {
        usersByToken.clear();
        registered.clear();
        subscriptions.clear();
        changes.clear();
    }

    /** From now on the file of stubs/data/app is served with from replaced by to, as when the servers' data change. */
    public static synchronized void change(String name, String from, String to) {
        changes.add(new String[]{name, from, to});
    }

    private static String read(String name) throws Exception {
        String body = new String(Files.readAllBytes(StandInServer.data("app/" + name)), StandardCharsets.UTF_8);
        synchronized (AppApi.class) {
            for (String[] change : changes) {
                body = change[0].equals(name) ? body.replace(change[1], change[2]) : body;
            }
        }
        return body;
    }

    private static MockResponse xml(String body) {
        return new MockResponse().setHeader("Content-Type", "text/xml; charset=utf-8").setBody(body);
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    private static MockResponse error(int code, String message) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/xml; charset=utf-8")
                .setBody("<error message=\"" + message + "\"/>");
    }

    private static Map<String, String> form(RecordedRequest request) {
        Map<String, String> fields = new HashMap<>();
        HttpUrl parsed = HttpUrl.get("http://form/?" + request.getBody().clone().readUtf8());
        for (String name : parsed.queryParameterNames()) {
            fields.put(name, parsed.queryParameter(name));
        }
        return fields;
    }

    private static synchronized JSONObject userOf(RecordedRequest request) {
        String token = request.getHeader("Authorization");
        return token != null ? usersByToken.get(token) : null;
    }

    private static synchronized JSONObject userById(String id) throws Exception {
        JSONArray users = new JSONArray(read("users.json"));
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        return registered.get(id);
    }

    private static synchronized JSONObject userByEmail(String email) throws Exception {
        JSONArray users = new JSONArray(read("users.json"));
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equalsIgnoreCase(email)) {
                return users.getJSONObject(i);
            }
        }
        for (JSONObject user : registered.values()) {
            if (user.getString("email").equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** The init feed, with the id of the user the request names (-1 for a user signed out, no id when it names none). */
    private static MockResponse init(RecordedRequest request) throws Exception {
        String userId = request.getRequestUrl().queryParameter("userId");
        if (userId == null || userId.isEmpty()) {
            return xml(read("init.xml"));
        }
        JSONObject user = !userId.equals("-1") ? userById(userId) : null;
        return xml(initFor(user));
    }

    private static String initFor(JSONObject user) throws Exception {
        String body = read("init.xml");
        // A listener signed out (the reload after logout) is user -1, which the app takes as logged out.
        return body.replace("<stations>", "<userID>" + (user != null ? user.getString("id") : "-1") + "</userID>\n  <stations>");
    }

    /** Answers the init feed of the user, with a new token that stays valid for a day. */
    private static synchronized MockResponse signedIn(JSONObject user) throws Exception {
        String token = "Bearer " + UUID.randomUUID();
        usersByToken.put(token, user);
        long expiry = System.currentTimeMillis() / 1000 + 24 * 3600;
        return xml(initFor(user)).setHeader("X-Authorization", token).setHeader("X-Authorization-Expiry", String.valueOf(expiry));
    }

    private static MockResponse login(RecordedRequest request) throws Exception {
        Map<String, String> fields = form(request);
        JSONObject user = fields.containsKey("email") ? userByEmail(fields.get("email")) : null;
        if (user == null || !user.getString("password").equals(fields.get("password"))) {
            return xml("<error message=\"The e-mail address or password is not right.\"/>");
        }
        return signedIn(user);
    }

    private static MockResponse register(RecordedRequest request) throws Exception {
        Map<String, String> fields = form(request);
        String email = fields.get("email");
        String password = fields.get("password");
        if (email == null || !email.contains("@") || password == null || password.isEmpty()) {
            return xml("<error message=\"An e-mail address and a password are needed.\"/>");
        }
        if (userByEmail(email) != null) {
            return xml("<error message=\"This e-mail address has an account already.\"/>");
        }
        JSONObject user = new JSONObject().put("id", String.valueOf(ids.incrementAndGet())).put("email", email)
                .put("password", password).put("name", fields.get("fullname"))
                .put("premium", new JSONObject().put("state", "inactive").put("trial_used", false));
        synchronized (AppApi.class) {
            registered.put(user.getString("id"), user);
        }
        return signedIn(user);
    }

    /** Sends (here: takes) a reset mail for an address that has an account; refuses others. */
    private static MockResponse resetPassword(RecordedRequest request) throws Exception {
        String email = form(request).get("email");
        if (email == null || userByEmail(email) == null) {
            return error(404, "No account has this e-mail address.");
        }
        return xml("<resetPassword message=\"A mail to reset the password is on its way.\"/>");
    }

    private static MockResponse logout(RecordedRequest request) {
        synchronized (AppApi.class) {
            if (usersByToken.remove(request.getHeader("Authorization")) == null) {
                return xml("<error message=\"Not logged in.\"/>");
            }
        }
        return xml("<logout message=\"You are logged out.\"/>");
    }

    /** A code for the signed-in user to link the voice assistant's account, for the redirect address given. */
    private static synchronized MockResponse authorizationCode(RecordedRequest request) throws Exception {
        JSONObject user = userOf(request);
        if (user == null || !"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(401);
        }
        String code = UUID.randomUUID().toString();
        authCodes.put(code, new String[]{user.getString("id"), form(request).get("redirect_uri")});
        return json(new JSONObject().put("oAuth2AuthorizationCode", code).toString());
    }

    /** The voice assistant's token exchange: the user id of a code given for that redirect address, once. */
    public static synchronized String redeem(String code, String redirectUri) {
        String[] issued = authCodes.remove(code);
        return issued != null && issued[1].equals(redirectUri) ? issued[0] : null;
    }

    private static MockResponse premiumStatus(RecordedRequest request) throws Exception {
        JSONObject user = userOf(request);
        if (request.getHeader("Authorization") == null) {
            // a listener who is not signed in has no subscription
            return json(new JSONObject().put("state", "inactive").put("trial_used", false).toString());
        }
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        return json(user.optJSONObject("premium").toString());
    }

    private static MockResponse nowPlaying(RecordedRequest request) throws Exception {
        String code = request.getRequestUrl().queryParameter("StationCode");
        JSONObject station = station(new JSONArray(read("stations.json")), code);
        if (station == null) {
            return new MockResponse().setResponseCode(404);
        }
        JSONObject track = station.getJSONObject("stationNowPlaying");
        java.time.LocalDateTime start = java.time.LocalDateTime.parse(track.getString("nowPlayingTime").replace(' ', 'T'));
        return json(new JSONObject().put("TrackTitle", track.optString("nowPlayingTrack"))
                .put("ArtistName", track.optString("nowPlayingArtist"))
                .put("ImageUrl", track.optString("nowPlayingImage")).put("ImageUrlSmall", track.optString("nowPlayingSmallImage"))
                .put("eventDuration", track.optInt("nowPlayingDuration"))
                .put("eventStart", start.toString().replace('T', ' '))
                .put("eventFinish", start.plusSeconds(track.optInt("nowPlayingDuration")).toString().replace('T', ' '))
                .put("EventId", track.optInt("nowPlayingTrackId")).toString());
    }

    /** The station of the list, or of a station's regions, with that code. */
    private static JSONObject station(JSONArray stations, String code) throws Exception {
        for (int i = 0; stations != null && i < stations.length(); i++) {
            JSONObject station = stations.getJSONObject(i);
            JSONObject region = station(station.optJSONArray("stationSplits"), code);
            if (region != null || station.getString("stationCode").equalsIgnoreCase(code)) {
                return region != null ? region : station;
            }
        }
        return null;
    }

    /** The tracks a station played last, newest first. */
    private static MockResponse playlist(RecordedRequest request) throws Exception {
        String path = request.getRequestUrl().encodedPath();
        JSONArray tracks = new JSONObject(read("tracklist.json")).optJSONArray(path.substring(path.lastIndexOf('/') + 1));
        return tracks != null ? json(tracks.toString()) : new MockResponse().setResponseCode(404);
    }

    /** The episodes of the shows the query names, by podcast channel, box set or listen-again show. */
    private static MockResponse audibles(RecordedRequest request) throws Exception {
        HttpUrl url = request.getRequestUrl();
        String[][] keys = {{"podcast_episode", "PodcastChannelId"}, {"boxset_episode", "BoxSetId"}, {"listenagain", "ShowId"}};
        JSONArray all = new JSONArray(read("audibles.json"));
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject episode = all.getJSONObject(i);
            for (String[] key : keys) {
                JSONObject item = episode.optJSONObject(key[0]);
                if (item != null && url.queryParameterValues(key[0] + "." + key[1] + "[]").contains(String.valueOf(item.getInt(key[1])))) {
                    found.put(episode);
                }
            }
        }
        return json(found.toString());
    }

    /** The user's subscriptions, bookmarks and progress: read by type, added by POST, removed by DELETE. */
    private static MockResponse subscriptions(RecordedRequest request) throws Exception {
        JSONObject user = userOf(request);
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        synchronized (AppApi.class) {
            List<JSONObject> list = subscriptions.computeIfAbsent(user.getString("id"), id -> new ArrayList<>());
            String path = request.getRequestUrl().encodedPath();
            switch (request.getMethod()) {
                case "POST": {
                    JSONObject body = new JSONObject(request.getBody().clone().readUtf8());
                    JSONObject entity = new JSONObject().put("entity_id", body.getInt("entity_id")).put("entity_type", body.getString("entity_type"));
                    // an episode's entry carries the episode itself, as My list shows it
                    JSONArray episodes = new JSONArray(read("audibles.json"));
                    for (int i = 0; i < episodes.length(); i++) {
                        if (episodes.getJSONObject(i).getString("id").equals(String.valueOf(entity.getInt("entity_id")))) {
                            entity.put("data", episodes.getJSONObject(i));
                        }
                    }
                    String now = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC));
                    JSONObject subscription = new JSONObject().put("id", ids.incrementAndGet()).put("type", body.getString("type"))
                            .put("value", body.optString("value", null)).put("entity_metadata", new JSONArray().put(entity))
                            .put("created_at", now).put("updated_at", now);
                    list.removeIf(s -> s.optString("type").equals(subscription.optString("type"))
                            && s.optJSONArray("entity_metadata").optJSONObject(0).optInt("entity_id") == entity.optInt("entity_id"));
                    list.add(subscription);
                    return json(subscription.toString());
                }
                case "DELETE": {
                    String id = path.substring(path.lastIndexOf('/') + 1);
                    boolean removed = list.removeIf(s -> String.valueOf(s.optInt("id")).equals(id));
                    return removed ? json("{}") : new MockResponse().setResponseCode(404);
                }
                default: {
                    String type = request.getRequestUrl().queryParameter("type");
                    JSONArray data = new JSONArray();
                    for (JSONObject subscription : list) {
                        if (subscription.optString("type").equals(type)) {
                            data.put(subscription);
                        }
                    }
                    return json(new JSONObject().put("data", data).toString());
                }
            }
        }
    }

    /** Stations, podcasts or the other shows whose names hold the query. */
    private static MockResponse search(RecordedRequest request) throws Exception {
        HttpUrl url = request.getRequestUrl();
        String type = url.queryParameter("type");
        String query = url.queryParameter("q") == null ? "" : url.queryParameter("q").toLowerCase(Locale.ROOT);
        JSONArray results = new JSONArray();
        if ("stations".equals(type)) {
            JSONArray stations = new JSONArray(read("stations.json"));
            for (int i = 0; i < stations.length(); i++) {
                JSONObject station = stations.getJSONObject(i);
                if (station.getString("stationName").toLowerCase(Locale.ROOT).contains(query)) {
                    results.put(new JSONObject().put("entity_id", String.valueOf(station.getInt("stationId"))).put("entity_type", "station")
                            .put("name", station.getString("stationName")).put("station_codes", new JSONArray().put(station.getString("stationCode"))));
                }
            }
        } else if ("shows".equals(type) || "podcasts".equals(type)) {
            JSONArray shows = new JSONArray(read("shows.json"));
            for (int i = 0; i < shows.length(); i++) {
                JSONObject show = shows.getJSONObject(i);
                if (show.getString("title").toLowerCase(Locale.ROOT).contains(query) && "podcasts".equals(type) == "podcast".equals(show.getString("type"))) {
                    results.put(new JSONObject().put("entity_id", show.getString("id")).put("entity_type", show.getString("type"))
                            .put("name", show.getString("title")));
                }
            }
        }
        JSONObject page = new JSONObject().put("current", 1).put("total_pages", 1).put("total_results", results.length()).put("size", results.length());
        return json(new JSONObject().put("meta", new JSONObject().put("page", page)).put("results", results).toString());
    }

    /** The user of the id the path ends with, as the account server has it; only to that user's token. */
    private static MockResponse shepherdUser(RecordedRequest request) throws Exception {
        JSONObject user = userOf(request);
        String path = request.getRequestUrl().encodedPath();
        if (user == null || !user.getString("id").equals(path.substring(path.lastIndexOf('/') + 1))) {
            return new MockResponse().setResponseCode(401);
        }
        JSONObject premium = user.getJSONObject("premium");
        String hash = md5(user.getString("email").toLowerCase(Locale.ROOT));
        JSONObject profile = new JSONObject().put("id", user.getString("id")).put("email", user.getString("email"))
                .put("firstName", user.optString("name")).put("gender", user.optString("gender")).put("age", user.optString("age"));
        JSONObject misc = new JSONObject().put("premiumState", premium.optString("state")).put("premiumTrialUsed", premium.optBoolean("trial_used") ? "1" : "0")
                .put("hash", hash).put("saltedHash", md5("stand-in:" + hash)).put("clients", user.optJSONArray("clients") != null ? user.getJSONArray("clients") : new JSONArray());
        return json(new JSONObject().put("status", "ok").put("code", 200).put("message", "").put("profile", profile).put("miscellaneous", misc).toString());
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A web page of the stand-in site (terms, privacy, support guide, sign-in benefits ...), titled by its path. */
    private static MockResponse page(RecordedRequest request) {
        String name = request.getRequestUrl().pathSegments().get(1);
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><title>" + name + "</title></head><body><h1>" + name + "</h1><p>A page of the stand-in site.</p></body></html>");
    }

    /** A live HLS playlist whose one segment is the audio of the same name. */
    private static MockResponse hlsPlaylist(RecordedRequest request) {
        String name = request.getRequestUrl().pathSegments().get(1).replace(".m3u8", "");
        return new MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl")
                .setBody("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\n"
                        + "https://" + HOST + "/audio/" + name + ".mp3\n");
    }

    /** The stations that serve the place asked for (lat, lon); the station asked about answers with its regions that serve it. */
    private static MockResponse postcode(RecordedRequest request) throws Exception {
        JSONArray stations = new JSONArray(read("stations.json"));
        JSONArray codes = new JSONArray();
        String asked = request.getRequestUrl().queryParameter("StationCode");
        double latitude = Double.parseDouble(request.getRequestUrl().queryParameter("lat"));
        double longitude = Double.parseDouble(request.getRequestUrl().queryParameter("lon"));
        for (int i = 0; i < stations.length(); i++) {
            // the station asked about answers with its regions
            JSONArray splits = stations.getJSONObject(i).getString("stationCode").equals(asked) ? stations.getJSONObject(i).optJSONArray("stationSplits") : null;
            for (int j = 0; splits != null && j < splits.length(); j++) {
                if (serves(splits.getJSONObject(j), latitude, longitude)) {
                    codes.put(splits.getJSONObject(j).getString("stationCode"));
                }
            }
            if (splits == null && serves(stations.getJSONObject(i), latitude, longitude)) {
                codes.put(stations.getJSONObject(i).getString("stationCode"));
            }
        }
        return json(codes.toString());
    }

    /** Whether the place lies in the station's area (stationArea); a station without one serves every place. */
    private static boolean serves(JSONObject station, double latitude, double longitude) throws Exception {
        JSONObject area = station.optJSONObject("stationArea");
        return area == null || latitude >= area.getDouble("latMin") && latitude <= area.getDouble("latMax")
                && longitude >= area.getDouble("lonMin") && longitude <= area.getDouble("lonMax");
    }
}

package standin;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the audio-ad SDK's ad server (host ads.audioad.example): it serves the VAST
 * documents of stubs/data/adsdk by name under /vast/ (a Wrapper there points at another of them),
 * the ads' media under /media/, and takes the impression and tracking pings under /track/, which
 * tests read back with StandInServer.requests("/track/"). Podcasts under /podcast/ have their ads
 * stitched in: asked without a session the server opens one (cookie AISSessionId), and asked with
 * "sessionId" and "vast=1" it gives the VAST of the ads placed in that episode (podcast.xml).
 */
public final class AdServerApi {
    public static final String HOST = "ads.audioad.example";

    private AdServerApi() {
    }

    /** Adds the server's routes to the stand-in server. */
    public static void install() {
        StandInServer.route(HOST, "/vast/", AdServerApi::vast);
        StandInServer.route(HOST, "/media/", AdServerApi::media);
        StandInServer.route(HOST, "/track/", request -> new MockResponse().setResponseCode(204));
        StandInServer.route(HOST, "/podcast/", AdServerApi::podcast);
    }

    private static MockResponse vast(RecordedRequest request) throws Exception {
        String name = request.getRequestUrl().pathSegments().get(1);
        if (!StandInServer.data("adsdk/" + name).toFile().isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        return StandInServer.file("adsdk/" + name, "application/xml");
    }

    private static MockResponse podcast(RecordedRequest request) throws Exception {
        String session = request.getRequestUrl().queryParameter("sessionId");
        if (session == null) {
            return new MockResponse().setHeader("Set-Cookie", "AISSessionId=" + java.util.UUID.randomUUID() + "; Path=/").setBody("");
        }
        if ("1".equals(request.getRequestUrl().queryParameter("vast"))) {
            return StandInServer.file("adsdk/podcast.xml", "application/xml");
        }
        return new MockResponse().setResponseCode(404);
    }

    private static MockResponse media(RecordedRequest request) throws Exception {
        String name = request.getRequestUrl().pathSegments().get(1);
        if (!StandInServer.data("adsdk/" + name).toFile().isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        return StandInServer.file("adsdk/" + name, "audio/wav");
    }
}

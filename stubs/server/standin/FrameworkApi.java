package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the outside servers of the player framework (com.renvolia.framework): the shared
 * settings (apps1.config-host.example, AES-encrypted JSON), a station config document
 * (apps1.stationconfig.example/startup/framework/, files of stubs/data/framework), the crash-report
 * endpoint, the analytics message queue (an SQS SendMessage endpoint) and a live ICY stream of MP3 audio whose
 * StreamTitle metadata changes every block, and the adverts feed (by the listener's country) with the audio of its adverts
 * and their tracking pings (taken under /track/ and kept in trackingPings). Documents carry a Last-Modified date and answer 304 to
 * an If-Modified-Since equal to it.
 */
public final class FrameworkApi {
    public static final String SETTINGS_HOST = "apps1.config-host.example";
    public static final String CONFIG_HOST = "apps1.stationconfig.example";
    public static final String CRASH_HOST = "crash.stationconfig.example";
    public static final String QUEUE_HOST = "queue.stationconfig.example";
    public static final String STREAM_HOST = "stream.stationconfig.example";
    public static final String ADVERT_HOST = "adverts.stationconfig.example";
    public static final String LAST_MODIFIED = "Mon, 07 Dec 2026 10:00:00 GMT";
    public static final int META_INTERVAL = 4096;

    /** The message bodies the queue received, in order. */
    public static final List<String> queueMessages = new CopyOnWriteArrayList<>();

    /** The paths of the adverts' tracking pings (impressions, quartiles) the advert host took and answered, in order. */
    public static final List<String> trackingPings = new CopyOnWriteArrayList<>();

    private FrameworkApi() {
    }

    public static void install() {
        StandInServer.route(SETTINGS_HOST, "/startup/app/", request -> document(request, "shared_settings_android.json.enc", "application/octet-stream"));
        StandInServer.route(CONFIG_HOST, "/startup/framework/", request -> {
            String name = request.getRequestUrl().pathSegments().get(2);
            return document(request, name, "text/xml");
        });
        StandInServer.route(CRASH_HOST, "/report", request -> new MockResponse().setResponseCode(200));
        StandInServer.route(QUEUE_HOST, "/", FrameworkApi::sendMessage);
        StandInServer.route(STREAM_HOST, "/live", FrameworkApi::stream);
        StandInServer.route(ADVERT_HOST, "/adverts.json", request -> document(request, adverts(request.getRequestUrl().queryParameter("country")), "application/json"));
        StandInServer.route(ADVERT_HOST, "/audio/", FrameworkApi::stream);
        StandInServer.route(ADVERT_HOST, "/track/", request -> {
            trackingPings.add(request.getPath());
            return new MockResponse().setResponseCode(204);
        });
    }

    private static MockResponse document(RecordedRequest request, String name, String contentType) throws Exception {
        if (!Files.exists(StandInServer.data("framework/" + name))) {
            return new MockResponse().setResponseCode(404);
        }
        if (LAST_MODIFIED.equals(request.getHeader("If-Modified-Since"))) {
            return new MockResponse().setResponseCode(304);
        }
        return StandInServer.file("framework/" + name, contentType).setHeader("Last-Modified", LAST_MODIFIED);
    }

    /** The adverts sold in the listener's country (adverts_<country>.json), else the general ones. */
    private static String adverts(String country) {
        String name = "adverts_" + country + ".json";
        return Files.exists(StandInServer.data("framework/" + name)) ? name : "adverts.json";
    }

    /** SQS SendMessage: the form's MessageBody is kept, and the answer carries its MD5. */
    private static MockResponse sendMessage(RecordedRequest request) throws Exception {
        String form = request.getBody().readUtf8();
        HttpUrl parsed = HttpUrl.get("http://x/?" + form);
        String action = parsed.queryParameter("Action");
        if (!"SendMessage".equals(action)) {
            return new MockResponse().setResponseCode(400);
        }
        String body = parsed.queryParameter("MessageBody");
        queueMessages.add(body);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(body.getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b));
        }
        String xml = "<SendMessageResponse xmlns=\"http://queue.amazonaws.com/doc/2012-11-05/\"><SendMessageResult>"
                + "<MD5OfMessageBody>" + md5 + "</MD5OfMessageBody><MessageId>m" + queueMessages.size() + "</MessageId>"
                + "</SendMessageResult><ResponseMetadata><RequestId>r" + queueMessages.size() + "</RequestId></ResponseMetadata></SendMessageResponse>";
        return new MockResponse().setHeader("Content-Type", "text/xml").setBody(xml);
    }

    /**
     * A live MP3 stream (AppApi serves it for every stream and episode too): silent MPEG-1 layer III
     * frames (128 kbit/s, 44.1 kHz, mono, 417 bytes each, no bits in their granules), with a
     * StreamTitle block every META_INTERVAL bytes when the player asks for ICY metadata.
     */
    static MockResponse stream(RecordedRequest request) {
        boolean icy = "1".equals(request.getHeader("Icy-MetaData"));
        byte[] audio = new byte[3 * META_INTERVAL];
        for (int frame = 0; frame + 4 <= audio.length; frame += 417) {
            audio[frame] = (byte) 0xFF;
            audio[frame + 1] = (byte) 0xFB;
            audio[frame + 2] = (byte) 0x90;
            audio[frame + 3] = (byte) 0xC4;
        }
        Buffer body = new Buffer();
        for (int block = 1; block <= 3; block++) {
            body.write(audio, (block - 1) * META_INTERVAL, META_INTERVAL);
            if (icy) {
                byte[] text = ("StreamTitle='Artist " + block + " - Song " + block + "';").getBytes(StandardCharsets.UTF_8);
                int length = (text.length + 15) / 16;
                body.writeByte(length);
                body.write(text);
                body.write(new byte[length * 16 - text.length]);
            }
        }
        MockResponse response = new MockResponse().setHeader("Content-Type", "audio/mpeg").setBody(body);
        if (icy) {
            response.setHeader("icy-metaint", String.valueOf(META_INTERVAL));
        }
        return response;
    }
}

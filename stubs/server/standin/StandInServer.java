package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in for the outside servers that the app and its SDKs call (config, feeds, SDK APIs), which
 * can't be had here. One server on this machine's ports 80 (http) and 443 (https): the hosts the code
 * names reach it through the hosts file that the test JVM is given (stubs/hosts, -Djdk.net.hosts.file),
 * and its certificate, made at start for every host of that file, is the only one this JVM trusts.
 * Each area adds its routes: a host with a path prefix, answered by code that does what that server does.
 */
public final class StandInServer {

    /** Answers one request to a route. */
    public interface Route {
        MockResponse answer(RecordedRequest request) throws Exception;
    }

    private static final Map<String, Route> routes = new TreeMap<>();
    private static final List<RecordedRequest> received = new CopyOnWriteArrayList<>();
    private static MockWebServer http;
    private static MockWebServer https;

    private StandInServer() {
    }

    /** Answers requests to host whose path starts with pathPrefix; the longest prefix wins. */
    public static synchronized void route(String host, String pathPrefix, Route route) {
        routes.put(host + pathPrefix, route);
    }

    /** Starts both ports once for the whole test JVM. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        // Robolectric loads this class again in each sandbox: a server started in another sandbox
        // gives up its ports to this one.
        Object previous = System.getProperties().get(StandInServer.class.getName());
        if (previous instanceof Runnable) {
            ((Runnable) previous).run();
        }
        List<String> hosts = hosts();
        HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).commonName("stand-in root").build();
        HeldCertificate.Builder serverCert = new HeldCertificate.Builder().signedBy(root).commonName("stand-in");
        for (String host : hosts) {
            serverCert.addSubjectAlternativeName(host);
        }
        HandshakeCertificates serverSide = new HandshakeCertificates.Builder()
                .heldCertificate(serverCert.build(), root.certificate()).build();
        trustOnly(root);

        MockWebServer plain = new MockWebServer();
        MockWebServer secure = new MockWebServer();
        // The JDK's own TLS serves: its classes are set up once, with Robolectric's Conscrypt provider
        // set aside, since Conscrypt can't describe the JDK's binary EC curves and would break them.
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(new javax.net.ssl.KeyManager[]{serverSide.keyManager()}, new javax.net.ssl.TrustManager[]{serverSide.trustManager()}, null);
        java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
        java.security.Security.removeProvider("Conscrypt");
        try {
            tls.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                java.security.Security.insertProviderAt(conscrypt, 1);
            }
        }
        secure.useHttps(tls.getSocketFactory(), false);
        secure.setProtocols(java.util.Collections.singletonList(okhttp3.Protocol.HTTP_1_1));
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                received.add(request);
                Route route = find(request);
                if (route == null) {
                    return new MockResponse().setResponseCode(404);
                }
                try {
                    return route.answer(request);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        };
        plain.setDispatcher(dispatcher);
        secure.setDispatcher(dispatcher);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        plain.start(loopback, 80);
        secure.start(loopback, 443);
        http = plain;
        https = secure;
        System.getProperties().put(StandInServer.class.getName(), (Runnable) StandInServer::stop);
    }

    private static synchronized void stop() {
        try {
            http.shutdown();
            https.shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http = null;
        https = null;
    }

    /** Every request received so far, in order. */
    public static List<RecordedRequest> requests() {
        return received;
    }

    /** The requests received so far whose path starts with pathPrefix. */
    public static List<RecordedRequest> requests(String pathPrefix) {
        List<RecordedRequest> found = new ArrayList<>();
        for (RecordedRequest request : received) {
            if (request.getPath() != null && request.getPath().startsWith(pathPrefix)) {
                found.add(request);
            }
        }
        return found;
    }

    /** A 200 answer with the bytes of a file of stubs/data. */
    public static MockResponse file(String name, String contentType) throws IOException {
        return new MockResponse().setHeader("Content-Type", contentType)
                .setBody(new Buffer().write(Files.readAllBytes(data(name))));
    }

    /** A file of stubs/data. */
    public static Path data(String name) {
        return stubs().resolve("data").resolve(name);
    }

    private static synchronized Route find(RecordedRequest request) {
        String host = request.getHeader("Host");
        if (host == null) {
            return null;
        }
        int colon = host.indexOf(':');
        String key = (colon < 0 ? host : host.substring(0, colon)) + request.getPath();
        Route best = null;
        int bestLength = -1;
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            if (key.startsWith(entry.getKey()) && entry.getKey().length() > bestLength) {
                best = entry.getValue();
                bestLength = entry.getKey().length();
            }
        }
        return best;
    }

    private static List<String> hosts() throws IOException {
        List<String> hosts = new ArrayList<>();
        for (String line : Files.readAllLines(stubs().resolve("hosts"))) {
            String[] words = line.split("#", 2)[0].trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                hosts.add(words[i]);
            }
        }
        return hosts;
    }

    /** The JVM's default trust store becomes one that holds the stand-in root alone. */
    private static void trustOnly(HeldCertificate root) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("stand-in", root.certificate());
        Path file = Files.createTempFile("stand-in", ".p12");
        try (java.io.OutputStream out = Files.newOutputStream(file)) {
            store.store(out, "stand-in".toCharArray());
        }
        file.toFile().deleteOnExit();
        System.setProperty("javax.net.ssl.trustStore", file.toString());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
    }

    private static Path stubs() {
        String dir = System.getProperty("stubs.dir", "stubs");
        return Paths.get(dir).toAbsolutePath();
    }
}

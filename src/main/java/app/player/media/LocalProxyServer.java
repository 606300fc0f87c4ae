package app.player.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Observable;

/**
 * Loopback HTTP proxy the native MediaPlayer plays a live stream through, so that the stream's
 * ICY metadata can be read: the player asks for http://127.0.0.1:port/&lt;stream url&gt;, the proxy
 * fetches the stream with "Icy-MetaData: 1", passes the audio bytes on without the metadata blocks
 * and tells its observers each StreamTitle (a String). The owner binds serverSocket, sets config
 * (extra request headers), and runs the proxy on thread; clearing running stops it.
 */
public final class LocalProxyServer extends Observable implements Runnable {

    public volatile boolean running;
    public Thread thread;
    public ServerSocket serverSocket;
    public int port;
    public Map<String, String> config;

    @Override
    public void run() {
        running = true;
        while (running && !Thread.currentThread().isInterrupted()) {
            Socket client;
            try {
                client = serverSocket.accept();
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                break;
            }
            try {
                serve(client);
            } catch (IOException ignored) {
                // the player went away or the stream ended
            } finally {
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
        }
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket client) throws IOException {
        InputStream request = client.getInputStream();
        String requestLine = readLine(request);
        // The rest of the request head is not needed.
        String line;
        while ((line = readLine(request)) != null && line.length() > 0) {
        }
        if (requestLine == null) {
            return;
        }
        String[] parts = requestLine.split(" ");
        if (parts.length < 2 || parts[1].length() < 2) {
            return;
        }
        String target = parts[1].substring(1);

        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setRequestProperty("Icy-MetaData", "1");
        if (config != null) {
            for (Map.Entry<String, String> header : config.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        int metaInterval = 0;
        String icyMetaInt = connection.getHeaderField("icy-metaint");
        if (icyMetaInt != null) {
            metaInterval = Integer.parseInt(icyMetaInt.trim());
        }
        String contentType = connection.getContentType();

        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + (contentType != null ? contentType : "audio/mpeg") + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();

        InputStream in = new BufferedInputStream(connection.getInputStream());
        try {
            byte[] buffer = new byte[8192];
            int untilMeta = metaInterval;
            while (running) {
                int want = metaInterval > 0 ? Math.min(buffer.length, untilMeta) : buffer.length;
                int read = in.read(buffer, 0, want);
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                if (metaInterval > 0) {
                    untilMeta -= read;
                    if (untilMeta == 0) {
                        readMetadata(in);
                        untilMeta = metaInterval;
                    }
                }
            }
            out.flush();
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    /** One metadata block: a length byte (times 16) and that many bytes of "Key='value';" text. */
    private void readMetadata(InputStream in) throws IOException {
        int length = in.read();
        if (length <= 0) {
            return;
        }
        byte[] block = new byte[length * 16];
        int offset = 0;
        while (offset < block.length) {
            int read = in.read(block, offset, block.length - offset);
            if (read < 0) {
                throw new IOException("stream ended in metadata");
            }
            offset += read;
        }
        String text = new String(block, StandardCharsets.UTF_8).trim();
        int start = text.indexOf("StreamTitle='");
        if (start >= 0) {
            start += "StreamTitle='".length();
            int end = text.indexOf("';", start);
            String title = end >= 0 ? text.substring(start, end) : text.substring(start).replaceAll("'?\\u0000*$", "");
            setChanged();
            notifyObservers(title);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                int last = sb.length() - 1;
                if (last >= 0 && sb.charAt(last) == '\r') {
                    sb.setLength(last);
                }
                return sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }
}

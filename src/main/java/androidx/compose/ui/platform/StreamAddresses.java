package androidx.compose.ui.platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's stream-address helpers (placed here by the shrunk build): the entries of a .pls
 * or .m3u playlist, and a metadata object as a map of strings.
 */
public final class StreamAddresses {

    private StreamAddresses() {
    }

    /**
     * The stream addresses a playlist lists, in order: the File entries of a .pls, the non-comment
     * lines of an .m3u. Any other address, or a playlist that can't be read, gives itself alone.
     */
    public static LinkedList playlistEntries(String url) {
        LinkedList<String> urls = new LinkedList<>();
        if (url == null) {
            return urls;
        }
        String path = url.toLowerCase().split("\\?")[0];
        boolean pls = path.endsWith(".pls");
        if (pls || path.endsWith(".m3u")) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (pls && line.startsWith("File") && line.indexOf('=') > 0) {
                        urls.add(line.substring(line.indexOf('=') + 1).trim());
                    } else if (!pls && line.length() > 0 && !line.startsWith("#")) {
                        urls.add(line);
                    }
                }
                reader.close();
                connection.disconnect();
            } catch (IOException e) {
                urls.clear();
            }
        }
        if (urls.isEmpty()) {
            urls.add(url);
        }
        return urls;
    }

    /** The members of a JSON object as strings; text that is no JSON object gives an empty map. */
    public static HashMap<String, String> jsonMembers(String json) {
        HashMap<String, String> values = new HashMap<>();
        if (json == null) {
            return values;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, object.optString(key));
            }
        } catch (JSONException ignored) {
        }
        return values;
    }
}

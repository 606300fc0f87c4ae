/*
 * Fetches advert settings as JSON, turns its adUnits array into AimAdvertAdUnit objects and, when
 * asked, fetches one advert's audio through a cached feed. Results reach observers as a JSONArray,
 * a String path or URL, or null, and observers tell them apart by runtime class.
 */
package app.advert;

import com.renvolia.framework.model.okhttp3.AimAdvertAdUnit;

import playout.PreferenceStore;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdvertLoader extends JsonFeed implements Observer {
    public ArrayList<AimAdvertAdUnit> adUnits;
    public JSONArray adUnitsJson;
    public PreferenceStore displayStore;
    public CachedAudioFeed feed;
    public int connectTimeoutMs;
    public int loadTimeoutMs;
    public int readTimeoutMs;
    public int resourceId;

    public AdvertLoader() {
        this.adUnitsJson = null;
        this.adUnits = new ArrayList<>();
        this.feed = new CachedAudioFeed();
        this.connectTimeoutMs = 5000;
        this.readTimeoutMs = 5000;
        this.loadTimeoutMs = 5000;
        this.displayStore = new PreferenceStore();
        // The 5000 ms fields serve only the audio feed set up in loadUrl; these inherited setters
        // give this loader itself 3000 ms limits.
        setConnectTimeout(3000);
        setReadTimeout(3000);
        setLoadTimeout(3000);
    }

    /**
     * Stops any earlier fetch, then loads the URL once (no load errors allowed, update interval
     * -1) with caching on; the result arrives through update.
     */
    public final void loadUrl(String url) {
        this.feed.stopFeed();
        if (this.context != null) {
            this.feed.setUrl(url);
            this.feed.setMaxLoadErrors(0);
            this.feed.setUpdateInterval(-1);
            this.feed.setConnectTimeout(this.connectTimeoutMs);
            this.feed.setReadTimeout(this.readTimeoutMs);
            this.feed.setLoadTimeout(this.loadTimeoutMs);
            this.feed.addObserver(this);
            this.feed.setCache(this.context, true);
            this.feed.startFeed();
            return;
        }
        // Without a context the feed is skipped and the URL itself goes to observers as the String
        // result.
        setChanged();
        notifyObservers(url);
    }

    /**
     * The retry count is ignored; any error falls back to the bundled resource resourceId.
     */
    @Override
    public final void handleError(int retryNum) {
        loadFromResourceSingleThread(this.context, this.resourceId);
    }

    @Override // app.advert.JsonFeed
    public final void handleJsonObject(JSONObject jsonObject) {
        try {
            // A document without an adUnits array notifies nobody and leaves both fields
            // unchanged.
            this.adUnitsJson = jsonObject.getJSONArray("adUnits");
        } catch (JSONException e) {
            e.getMessage();
            return;
        }
        try {
            JSONArray jSONArray = jsonObject.getJSONArray("adUnits");
            // If one unit fails to build, the loop stops there, yet observers still get the full
            // array.
            this.adUnits.clear();
            for (int i = 0; i < jSONArray.length(); i++) {
                this.adUnits.add(new AimAdvertAdUnit(jSONArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.getMessage();
        }
        setChanged();
        notifyObservers(this.adUnitsJson);
    }

    @Override // java.util.Observer
    public final void update(Observable observable, Object obj) {
        if (observable == this.feed) {
            // Detaching here means each loadUrl registration yields one report; a non-String
            // result is forwarded as null.
            this.feed.deleteObserver(this);
            if (obj.getClass() != String.class) {
                setChanged();
                notifyObservers(null);
            } else {
                String str = (String) obj;
                setChanged();
                notifyObservers(str);
            }
        }
    }
}

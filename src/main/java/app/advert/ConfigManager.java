/*
 * Holds one shared PinningConfigLoader and reads the user name and password from the JSON that
 * loader decoded. loadConfig must run first: it sets up the loader and fills its config from the
 * network, the cache or a bundled resource. Until a load succeeds, config is null and both getters
 * return null.
 */
package app.advert;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigManager {
    public static ConfigManager instance;
    public PinningConfigLoader loader = new PinningConfigLoader();

    /**
     * The instance is created on the first call and reused after that, so every caller shares one
     * loader and its config.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public final String getConfigUserName() {
        JSONObject config = loader.config;
        if (config != null) {
            try {
                return config.getString("configUserName");
            } catch (JSONException unused) {
            }
        }
        return null;
    }

    public final String getConfigPassword() {
        JSONObject config = loader.config;
        if (config != null) {
            try {
                return config.getString("configPassword");
            } catch (JSONException unused) {
            }
        }
        return null;
    }

    /**
     * The network is tried only when loadFromNetwork is true and url is non-null. If that is
     * skipped or load() returns false, loadFromCache() is tried. The resource named by resourceId
     * is read only when the cache also returns false.
     */
    public final void loadConfig(int resourceId, Context context, String url, boolean loadFromNetwork) {
        loader.context = context;
        loader.setUpdateInterval(-1);
        loader.setMaxLoadErrors(0);
        loader.setCache(context, true);
        loader.setUrl(url);
        if ((!loadFromNetwork || url == null || !loader.load()) && !loader.loadFromCache()) {
            loader.loadFromResourceSingleThread(context, resourceId);
        }
    }
}

/*
 * Connects the app to the Welredor analytics client through a lazily created singleton: init reads
 * the enable flag and workspace credentials from the global config and builds the client, after
 * which the manager sends identity, page views and audio context. startUserFeed loads the
 * signed-in user's record through a ShepherdUserFeed, and when that feed notifies, update detaches
 * and stops it and then submits identity aliases built from the user's hashes and the device id.
 * trackStationPlay and trackOnDemandPlay store audio properties that each later trackPageView
 * attaches until clearAudioEventProperties, and each page view closes the previous page tracker
 * before opening a new one. Tracking calls send nothing unless init enabled the manager and built
 * the client, and they print exceptions instead of throwing them.
 */
package com.bratebex.listen.model.welredor;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import telephony.CarrierUtils;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.StationListItem;
import com.welredor.android.Alias;
import com.welredor.android.EventProperties;
import com.welredor.android.Welredor;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import com.welredor.android.PageTracker;

import analytics2.ApiUrls;

import uk.co.freeradio.R;

public class WelredorManager implements Observer {

    private final static String TAG = WelredorManager.class.getSimpleName();

    /**
     * Query parameter name under which getSegmentsParameterEncoded appends the current segment
     * list.
     */
    private final static String WELREDOR_URL_PARAM = "aw_0_1st.octave_welredor";

    private static WelredorManager instance = null;

    private ListenMainApplication app;

    /**
     * Created once with the manager and reused across every start and stop of the user feed.
     */
    private ShepherdUserFeed shepherdUserFeed = new ShepherdUserFeed();

    /**
     * Written by the two play-tracking methods, read by trackPageView and reset by
     * clearAudioEventProperties.
     */
    private EventProperties audioEventProperties = null;

    private Welredor welredor;

    /**
     * Tracker for the page now open; each trackPageView closes it and stores a new one.
     */
    private PageTracker pageTracker = null;
    /**
     * Lets trackPageView(null) re-track the most recent page.
     */
    private String lastPageTitle = null;

    public static WelredorManager getInstance() {
        if (instance == null) instance = new WelredorManager();
        return instance;
    }

    /**
     * Set only in init, once both credentials are present; it stays true even if building the
     * client fails, which is why callers also check welredor for null.
     */
    private boolean enabled = false;

    /**
     * The application instance is captured on first getInstance, so MainApplication.instance must
     * already be a ListenMainApplication by then.
     */
    private WelredorManager() {
        app = (ListenMainApplication) MainApplication.instance;
    }

    private String getAndroidAdvertisingId() {
        return app.deviceId != null ? app.deviceId : "00000000-0000-0000-0000-000000000000"; // Null UUID
    }

    private Uri getAppUri(String activity) {
        final Uri appNameUri = Uri.parse("https://" + app.getString(R.string.app_name).toLowerCase(Locale.ROOT).replace(" ", "_") + activity);
        return appNameUri;
    }

    private String getAppVersionName() {
        String versionName;
        try {
            // A NameNotFoundException from this lookup is printed and the version is reported as
            // "Unknown".
            versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "Unknown";
        }
        return versionName;
    }

    private String getId() {
        welredor.currentUserId();
        return welredor.currentUserId();
    }

    public void clearAudioEventProperties() {
        this.audioEventProperties = null;
    }

    public void closePageTracker() {
        try {
            // Errors from close are printed and swallowed so that trackPageView can still open the
            // next tracker.
            if (pageTracker != null) pageTracker.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the segment ids into one URI-encoded value: an empty list gives null so the caller
     * adds no parameter, one id gives that number, and several give the list's toString with
     * whitespace removed, e.g. [12, 34] becomes "[12,34]" and then "%5B12%2C34%5D"; a null list
     * throws.
     */
    public String encodeNumericalSegments(List<Integer> segments) {
        final int size = segments.size();
        String output;

        switch (size) {
            case 0: {
                output = null;
                break;
            }
            case 1: {
                output = Uri.encode(String.valueOf(segments.get(0)));
                break;
            }
            default: {
                output = Uri.encode(segments.toString().replaceAll("\\s", ""));
                break;
            }
        }

        return output;
    }

    public Welredor getWelredor() {
        return welredor;
    }

    public String getSegmentsParameterEncoded() {
        // Returns "" unless the manager is enabled, the client exists and at least one segment is
        // present; otherwise it returns the segment parameter and then the user-id parameter,
        // starting with "&" so it can be appended to a URL that already has a query.
        StringBuilder sb = new StringBuilder();
        if (enabled && welredor != null) {
            String segments = encodeNumericalSegments(welredor.getCurrentSegments());
            if (segments != null) {
                sb.append("&");
                sb.append(WELREDOR_URL_PARAM);
                sb.append('=');
                sb.append(segments);
                sb.append("&permutiveid=");
                sb.append(getId());
            }
        }
        return sb.toString();
    }

    public void init() {
        // Only the app-specific value exactly equal to "true" enables the integration; a missing
        // value or any other text leaves the manager off.
        String global_config_value = app.globalConfigFeed.getConfigValue(ApiUrls.appCode, "welredorEnabled");
        if (global_config_value != null && global_config_value.equals("true")) {
            String workspaceId = app.globalConfigFeed.getConfigValue("welredor", "workspaceId");
            // An app-specific workspace id overrides the shared "welredor" one; the API key
            // follows the same rule below.
            if (app.globalConfigFeed.hasConfigValue(ApiUrls.appCode, "workspaceId")) workspaceId = app.globalConfigFeed.getConfigValue(ApiUrls.appCode, "workspaceId");

            String apiKey = app.globalConfigFeed.getConfigValue("welredor", "workspaceApiKey");
            if (app.globalConfigFeed.hasConfigValue(ApiUrls.appCode, "workspaceApiKey")) apiKey = app.globalConfigFeed.getConfigValue(ApiUrls.appCode, "workspaceApiKey");

            // Both credentials are needed; if either is missing the manager stays disabled.
            if (workspaceId != null && apiKey != null) {
                enabled = true;

                try {
                    // UUID.fromString throws on a malformed id; the catch then leaves welredor
                    // null while enabled is true.
                    welredor = new Welredor.Builder()
                            .context(app)
                            .workspaceId(UUID.fromString(workspaceId))
                            .apiKey(UUID.fromString(apiKey))
                            .build();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isAlexaLinked() {
        // Reflects the last user record the feed parsed, so it is false until startUserFeed's load
        // has completed.
        if (shepherdUserFeed != null) {
            return shepherdUserFeed.isAlexaLinked();
        }

        return false;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * The advertising-id alias is always sent; the account aliases are added only for a logged-in
     * user whose hash is non-null, and since getHash returns "" before any user loads, a logged-in
     * user at that point gets those aliases with empty values.
     */
    public void setIdentity() {
        try {
            if (enabled && welredor != null) {
                String emailHash = shepherdUserFeed.getHash();
                String saltedHash = shepherdUserFeed.getSaltedHash();
                String android_advertising_id = getAndroidAdvertisingId();

                List<Alias> aliases = new ArrayList<>();
                aliases.add(Alias.create("gpsadid", android_advertising_id));

                if (emailHash != null && app.isUserLoggedIn()) {
                    // The internal alias uses "" when the account has no user id.
                    aliases.add(Alias.create("internal", app.getAccountUserId() != null ? app.getAccountUserId() : ""));
                    aliases.add(Alias.create("email_sha256", emailHash));
                    aliases.add(Alias.create("bauer_id", saltedHash));
                }

                // Submit aliases to Welredor
                welredor.setIdentity(aliases);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***********************************************
     * ShepherdUserFeed
     ***********************************************/

    public void startUserFeed() {
        shepherdUserFeed.setMaxLoadErrors(0);
        shepherdUserFeed.setUpdateInterval(-1);
        // The observer is registered before the feed starts so that its first notification reaches
        // update.
        shepherdUserFeed.addObserver(this);
        // String concatenation turns a null base URL or account id into the literal text "null" in
        // the path.
        shepherdUserFeed.setUrl(app.globalConfigFeed.getConfigValue("all", "shepherdApiUrl") + "/users/" + app.getAccountUserId());
        // This is the override that refreshes the Authorization header before starting.
        shepherdUserFeed.startFeed();
    }

    public void stopUserFeed() {
        // Detaching first keeps any further notification from this feed from re-entering update.
        shepherdUserFeed.deleteObserver(this);
        shepherdUserFeed.stopFeed();
    }

    /***********************************************
     * Tracking
     ***********************************************/

    public void trackOnDemandPlay(AudibleOnDemandItem item) {
        try {
            if (enabled && welredor != null && item != null) {
                // Replaces any earlier audio properties; missing item fields are sent as "", and
                // episode_name is only set here, not for station plays.
                audioEventProperties = new EventProperties.Builder()
                        .with("app_name", app.getString(R.string.app_name))
                        .with("brand_name", app.getBrandName())
                        .with("app_version", getAppVersionName())
                        .with("app_code", ApiUrls.appCode)
                        .with("station_code", item.stationCode != null ? item.stationCode : "")
                        .with("show_name", item.show != null ? item.show : "")
                        .with("episode_name", item.title != null ? item.title : "")
                        .build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void trackPageView(String pageName) {
        // A null name re-tracks the last page, so updated audio or user data is sent for the same
        // screen; with no earlier page the call does nothing.
        if (pageName == null) {
            if (lastPageTitle != null) {
                pageName = lastPageTitle;
            } else {
                return;
            }
        }

        // Remembered even when tracking is disabled, so a later trackPageView(null) has a page to
        // reuse.
        lastPageTitle = pageName;

        try {
            if (enabled && welredor != null) {
                // Close current Welredor page tracker
                closePageTracker();

                // The carrier name is URI-encoded when present and reported as "None" when the
                // lookup returns null.
                String carrierName = CarrierUtils.getCarrierName(app.getApplicationContext());
                if (carrierName != null) {
                    carrierName = Uri.encode(carrierName);
                } else {
                    carrierName = "None";
                }

                EventProperties userEventProperties = null;

                // With a loaded user record the demographic and premium fields are sent; otherwise
                // only is_premium=false, os and carrier.
                if (shepherdUserFeed.isUserInfoLoaded()) {
                    shepherdUserFeed.getAge();
                    userEventProperties = new EventProperties.Builder()
                            .with("age", shepherdUserFeed.getAge())
                            .with("gender", shepherdUserFeed.getGender())
                            .with("is_premium", shepherdUserFeed.isPremium())
                            .with("used_premium_trial", shepherdUserFeed.isPremiumTrialUsed())
                            .with("bauer_id", shepherdUserFeed.getSaltedHash())
                            .with("os", Build.VERSION.RELEASE)
                            .with("mobile_carrier", carrierName)
                            .build();
                } else {
                    userEventProperties = new EventProperties.Builder()
                            .with("is_premium", false)
                            .with("os", Build.VERSION.RELEASE)
                            .with("mobile_carrier", carrierName)
                            .build();
                }

                // The radio group is attached only after a station or on-demand play has set audio
                // properties and before they are cleared.
                if (audioEventProperties != null) {
                    pageTracker = welredor.trackPage(
                        new EventProperties.Builder()
                            .with("isp_info", EventProperties.getISP_INFO())
                            .with("geo_info", EventProperties.getGEO_INFO())
                            .with("user", userEventProperties)
                            .with("radio", audioEventProperties)
                            .build(),
                        pageName, getAppUri(pageName),
                        null
                    );
                } else {

                    // Track page view
                    pageTracker = welredor.trackPage(
                        new EventProperties.Builder()
                            .with("isp_info", EventProperties.getISP_INFO())
                            .with("geo_info", EventProperties.getGEO_INFO())
                            .with("user", userEventProperties)
                            .build(),
                        pageName, getAppUri(pageName),
                        null
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as trackOnDemandPlay minus episode_name; the show comes from getShow and falls
     * back to "" when null.
     */
    public void trackStationPlay(StationListItem stationItem) {
        try {
            if (enabled && welredor != null && stationItem != null) {
                audioEventProperties = new EventProperties.Builder()
                        .with("app_name", app.getString(R.string.app_name))
                        .with("brand_name", app.getBrandName())
                        .with("app_version", getAppVersionName())
                        .with("app_code", ApiUrls.appCode)
                        .with("station_code", stationItem.stationCode != null ? stationItem.stationCode : "")
                        .with("show_name", stationItem.getShow() != null ? stationItem.getShow() : "")
                        .build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only notifications from the user feed are handled, and they arrive on both success and
        // parse failure because the argument is ignored, so identity is built from whatever user
        // data the feed holds then.
        if (o == shepherdUserFeed) {
            // Stopping first makes each startUserFeed a single load followed by one identity
            // update.
            stopUserFeed();
            setIdentity();
        }
    }

}

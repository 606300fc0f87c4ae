package analytics2;

import android.location.Location;

import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every address of the app's API, and the bodies it posts. The app's code, the device id and the
 * region are set by the application when it starts.
 */
public final class ApiUrls {
    public static final String baseUrl = "https://api.radioapp.example/";
    public static final String platform = "android";
    public static final String apiVersion = "8";
    /** The app's code: it also names the app's section of the config. */
    public static String appCode = "";
    public static String appId = "";
    public static String appName = "";
    public static String appKey = "";
    public static String forceAppCode = "";
    public static String udid = "";
    public static String countryCode = "GB";
    public static String regionCode = "GB";
    /** "NO" when premium users hear no ads. */
    public static String premiumAdsSetting = "NO";
    /** Posts a subscription, bookmark or progress. */
    public static final String subscriptionsUrl = baseUrl + "subscriptions";

    private ApiUrls() {
    }

    /** Sets the app's code, from which its API keys are taken, and this device's id. */
    public static void setApp(String code, String deviceId) {
        appCode = code;
        appId = code;
        appName = code;
        appKey = code;
        forceAppCode = code;
        udid = deviceId;
    }

    private static String premium(boolean premiumUser) {
        return "&premium=1" + (premiumUser ? "&premium_user=1" : "");
    }

    private static boolean premiumUser() {
        com.bratebex.listen.controller.ListenMainApplication app = com.bratebex.listen.controller.ListenMainApplication.getInstance();
        return app != null && app.isPremiumUser();
    }

    private static String encode(String value) {
        return android.net.Uri.encode(value == null ? "" : value);
    }

    /** The init feed for a user (none for a new listener, "-1" after logout) at a location (may be null). */
    public static String getInitUrl(Location location, String userId) {
        StringBuilder url = new StringBuilder(baseUrl).append("init/").append(appCode).append('/').append(platform).append('/').append(apiVersion)
                .append("?udid=").append(encode(udid)).append("&userId=").append(encode(userId));
        if (location != null) {
            url.append("&lat=").append(location.getLatitude()).append("&lon=").append(location.getLongitude());
        }
        return url.toString();
    }

    public static String languagesUrl() {
        return baseUrl + "languages?AppCode=" + appCode;
    }

    public static String premiumInfoUrl() {
        return baseUrl + "premiumInfo?AppCode=" + appCode;
    }

    public static String blocksUrl() {
        return baseUrl + "blocks?AppCode=" + appCode + premium(premiumUser());
    }

    public static String showsFeedUrl(boolean premiumUser) {
        return baseUrl + "shows?ForceAppCode=" + forceAppCode + premium(premiumUser);
    }

    public static String videoEventsUrl() {
        return baseUrl + "videoEvents?AppCode=" + appCode;
    }

    public static String getStationsUrl() {
        return baseUrl + "stations?AppCode=" + appCode;
    }

    public static String getAggregatorStationsUrl() {
        return baseUrl + "stations?RegionCode=" + regionCode;
    }

    public static String moreStationsUrl() {
        return baseUrl + "stations?RegionCode=" + regionCode + "&ExcludeAppCode=" + appCode;
    }

    public static String aggregatorMoreStationsUrl() {
        return baseUrl + "stations?RegionCode=" + regionCode + "&more=1";
    }

    /** The now-playing of one station. */
    public static String getStationUrl(StationItem station) {
        return baseUrl + "nowplaying?StationCode=" + encode(station.getId());
    }

    public static String getPostcodeSearchUrl(double latitude, double longitude, String stationCode) {
        return baseUrl + "postcode?lat=" + latitude + "&lon=" + longitude + "&StationCode=" + encode(stationCode);
    }

    /** The first page of a show's episodes. */
    public static String audiblesUrl(ShowItem show) {
        if (show.listenAgainShow != null) {
            return listenAgainUrl(show.listenAgainShow.showId, 1);
        }
        if (show.boxSet != null) {
            return boxSetUrl(show.boxSet.boxSetId, 1);
        }
        return podcastChannelUrl(show.podcastChannel.podcastChannelId, 1);
    }

    public static String listenAgainUrl(int showId, int page) {
        return baseUrl + "audibles?RegionCode=" + regionCode + "&listenagain.ShowId[]=" + showId + "&_p=" + page + premium(premiumUser());
    }

    public static String boxSetUrl(int boxSetId, int page) {
        return baseUrl + "audibles?RegionCode=" + regionCode + "&boxset_episode.BoxSetId[]=" + boxSetId + "&_p=" + page + premium(premiumUser());
    }

    public static String podcastChannelUrl(int channelId, int page) {
        return baseUrl + "audibles?RegionCode=" + regionCode + "&podcast_episode.PodcastChannelId[]=" + channelId + "&_p=" + page + premium(premiumUser());
    }

    /** The user's subscriptions of one type: subscribe, bookmark or listened_until. */
    public static String subscriptionsUrl(String type) {
        return subscriptionsUrl + "?type=" + encode(type);
    }

    public static String deleteSubscriptionUrl(int id, String type) {
        return subscriptionsUrl + "/" + id + "?type=" + encode(type);
    }

    /** The JSON body of a subscription; progressSecs is -1 when there is none. */
    public static String subscriptionBody(String type, int progressSecs, int entityId, String entityType) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            if (progressSecs >= 0) {
                body.put("value", String.valueOf(progressSecs));
            }
            body.put("entity_id", entityId);
            body.put("entity_type", entityType);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body.toString();
    }

    private static String searchUrl(String type, String query) {
        return baseUrl + "search?type=" + type + "&RegionCode=" + regionCode + "&q=" + encode(query);
    }

    public static String stationsUrl(String query) {
        return searchUrl("stations", query);
    }

    public static String podcastsUrl(String query) {
        return searchUrl("podcasts", query);
    }

    public static String podcastsEpisodesUrl(String query) {
        return searchUrl("podcast_episodes", query);
    }

    public static String showsUrl(String query) {
        return searchUrl("shows", query);
    }

    public static String showsEpisodesUrl(String query) {
        return searchUrl("show_episodes", query);
    }
}

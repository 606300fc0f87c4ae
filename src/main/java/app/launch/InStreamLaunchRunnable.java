/*
 * Builds the in-stream ad URL for the current station, then starts the in-stream activity for a
 * result, passing the URL and the ad duration. The path is made from the shared API settings, the
 * station id, the optional account user id, the duration and slot strings, and a URL-encoded
 * context value.
 */
package app.launch;

import android.content.Intent;
import android.location.Location;

import com.bratebex.listen.controller.activity.InStreamActivity;

import analytics2.ApiUrls;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class InStreamLaunchRunnable implements Runnable {
    public final MainPlaybarActivity activity;
    public final String duration;
    public final String slot;
    public final String context;

    public InStreamLaunchRunnable(MainPlaybarActivity activity, String duration, String slot, String context) {
        this.activity = activity;
        this.duration = duration;
        this.slot = slot;
        this.context = context;
    }


    @Override
    public void run() {
        Intent insIntent = new Intent(activity, InStreamActivity.class);
        // duration must be a decimal integer string; any other value throws NumberFormatException
        // before the activity is started.
        insIntent.putExtra("durationMilliseconds", Integer.parseInt(duration));
        String stationid = activity.app.currentStation.getId();
        String durationstr = duration;
        String slotstr = slot;
        String context = this.context;
        String userid = activity.app.getAccountUserId();
        Location location = activity.application.location;
        StringBuilder userinfo = new StringBuilder();
        // "-1" means there is no user id to add to the url
        if (userid != null && !userid.equals("-1")) {
            // With user id 42 this adds the segment "42/" between the station id and the duration;
            // without a user id the duration follows the station id directly.
            userinfo.append(userid);
            userinfo.append("/");
        }
        try {
            StringBuilder sb = new StringBuilder();
            // Path shape:
            // base/instream/app/platform/station/[user/]duration/slot/oblenoContext=encoded/HQ.
            sb.append(ApiUrls.baseUrl).append("instream/")
                    .append(ApiUrls.appName).append("/").append(ApiUrls.platform)
                    .append("/").append(stationid).append("/")
                    .append(userinfo).append(durationstr).append("/").append(slotstr)
                    .append("/oblenoContext=").append(URLEncoder.encode(context, StandardCharsets.UTF_8.toString()))
                    .append("/").append("HQ");
            // From here on, stationid holds the finished URL rather than the station id.
            stationid = sb.toString();
        } catch (Exception e) {
            // If encoding fails, the same URL is built with the context inserted unencoded.
            stationid = ApiUrls.baseUrl + "instream/" + ApiUrls.appName + "/" + ApiUrls.platform
                    + "/" + stationid + "/" + userinfo + durationstr + "/" + slotstr
                    + "/oblenoContext=" + context + "/" + "HQ";
        }
        insIntent.putExtra("url", stationid);
        // Request code 1236 identifies this launch when its result comes back to the activity.
        activity.startActivityForResult(insIntent, 1236);
    }
}

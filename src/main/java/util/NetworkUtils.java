package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Connectivity checks and small helpers shared by the player, feeds and analytics.
 */
public final class NetworkUtils {

    public static ArrayList sharedList = new ArrayList();

    private NetworkUtils() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** The network state can be read (the app holds ACCESS_NETWORK_STATE). */
    public static boolean canCheckNetwork(Context context) {
        return context != null && context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = context == null ? null : activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = context == null ? null : activeNetwork(context);
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /** High-quality audio is played on Wi-Fi only. */
    public static boolean isHighQualityAllowed(Context context) {
        return isWifiConnected(context);
    }

    /** An HLS stream: an mpegurl content type or an .m3u8 address. */
    public static boolean isHlsStream(String mimeType, String url) {
        if (mimeType != null && mimeType.toLowerCase(Locale.ROOT).contains("mpegurl")) {
            return true;
        }
        return url != null && url.toLowerCase(Locale.ROOT).split("\\?")[0].endsWith(".m3u8");
    }

    /** The address plays as it is: it is no .pls or .m3u playlist to resolve first. */
    public static boolean matches(String mimeType, String url) {
        if (isHlsStream(mimeType, url)) {
            return true;
        }
        if (mimeType != null && (mimeType.toLowerCase(Locale.ROOT).contains("scpls") || mimeType.toLowerCase(Locale.ROOT).contains("mpegurl"))) {
            return false;
        }
        String path = url == null ? "" : url.toLowerCase(Locale.ROOT).split("\\?")[0];
        return !(path.endsWith(".pls") || path.endsWith(".m3u"));
    }

    /** A file name made of the address: every character other than a letter or digit becomes '_'. */
    public static String normalizeUrl(String url) {
        return url == null ? null : url.replaceAll("[^A-Za-z0-9]", "_");
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /** The version name of the package that holds cls, or null. */
    public static String getAppVersionName(Context context, Class cls) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context, Class cls) {
        return getAppVersionName(context, cls);
    }

    public static String getAppVersion(Context context, Class cls) {
        return getAppVersionName(context, cls);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(java.util.Collection values) {
        return values == null || values.isEmpty();
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }

    public static boolean isEmptyArray(Object[] values) {
        return values == null || values.length == 0;
    }

    public static boolean isEmptyList(List values) {
        return values == null || values.isEmpty();
    }
}

package app.analytics.util;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;

import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.Device;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.OperativeSystemStats;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import api.ApiClient;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.ClusterLoader;
import androidx.core.content.ContextCompat;
import consent.ConsentChecker;
import device.DeviceSource;
import hashing.HashCandidate;
import com.google.gson.JsonObject;
import com.google.gson.JsonNull;
import com.google.gson.internal.Streams;
import com.google.gson.JsonElement;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;
import prefs.SecurePreferences;

/**
 * Builder for the operative system stats.
 */
public final class SystemStatsBuilder {

	/**
	 * build a new {@link OperativeSystemStats} based on the actual parameters that we in the context or
	 * directly available by the SDK apis.
	 *
	 * @param context Context of the application
	 * @param loader  ClusterLoader to be used as configuration.
	 */
	public static OperativeSystemStats buildOperativeSystemStats(
			final Context context,
			final ClusterLoader loader) {

		// Each map added here holds one permission category, so consumers read one key per list
		// entry.
		final List<Map<String, String>> operative_system_variables = new ArrayList<>();

		final Map<String, String> activityPermission = new HashMap<>();
		activityPermission.put("activity", "never");
		operative_system_variables.add(activityPermission);

		// This map is added to the list below and then also receives "pushNotifications" after it
		// is added.
		final Map<String, String> soldPermissions = new HashMap<>();
		// On Android 10+ the first check is for background access, so "always" means background
		// location is granted; older versions start from fine location.
		int permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
				// Android 10+
				? ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
				: ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

		String locationPermissionStatus;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// Android 10+
			if (permission == PackageManager.PERMISSION_GRANTED) {
				locationPermissionStatus = "always";
			} else {
				// Background was refused, so fine location is checked next; "foreground" is
				// reported only on Android 10+.
				permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
				if (permission == PackageManager.PERMISSION_GRANTED) {
					locationPermissionStatus = "foreground";
				} else {
					permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
					if (permission == PackageManager.PERMISSION_GRANTED) {
						locationPermissionStatus = "coarse";
					} else {
						locationPermissionStatus = "never";
					}
				}
			}
		} else {
			// older than 10
			if (permission == PackageManager.PERMISSION_GRANTED) {
				locationPermissionStatus = "always";
			} else {
				// Before Android 10 there is no separate foreground level, so a refused fine
				// location falls straight through to the coarse check.
				permission =
						ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
				if (permission == PackageManager.PERMISSION_GRANTED) {
					locationPermissionStatus = "coarse";
				} else {
					locationPermissionStatus = "never";
				}
			}
		}
		soldPermissions.put("location", locationPermissionStatus);
		operative_system_variables.add(soldPermissions);

		// Stays "never" only when Android 13+ denies POST_NOTIFICATIONS; every other path sets
		// "always".
		String notificationStatus = "never";

		// From API 33, we are checking specific permission approval
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Check if notifications are permitted
			final int notPermission =
					ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
			if (notPermission == PackageManager.PERMISSION_GRANTED) {
				notificationStatus = "always";
			}
		} else {
			// below API 33 no runtime permission is needed
			notificationStatus = "always";
		}

		// The list already holds this map, so the key becomes visible through
		// operative_system_variables.
		soldPermissions.put("pushNotifications", notificationStatus);

		// locale
		final String systemLocale = Locale.getDefault().toString();

		// display locale
		final Configuration configuration = context.getResources().getConfiguration();
		// Wrapped so the first display locale can be read the same way on every API level.
		final LocaleListCompat locales = ConfigurationCompat.getLocales(configuration);
		// Falls back to the JVM default locale when the configuration lists no locales.
		final String displayLanguageLocale = !locales.isEmpty() ? locales.get(0).toString() : systemLocale;

		final Map<String, String> deviceInformation = new HashMap<>();
		// The package name is reported under "device_name"; no separate device name is collected.
		deviceInformation.put("device_name", context.getPackageName());
		deviceInformation.put("framework_version", "5.4.8");
		deviceInformation.put("os", "Android");
		deviceInformation.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
		deviceInformation.put("make", Build.MANUFACTURER);
		deviceInformation.put("model", Build.MODEL);
		deviceInformation.put("device_locale", Locale.getDefault().toString());
		deviceInformation.put("display_language_locale", displayLanguageLocale);

		final Device device = new Device(Collections.emptyList());
		final DeviceSource deviceSource = new DeviceSource(context, loader);

		final Intent checkActions = new Intent("com.norrilor.action.process.location");
		final PackageManager pm = context.getPackageManager();
		// Packages with a receiver for this action are treated as peer apps that may expose a
		// shared hash.
		final List<ResolveInfo> receivers = pm.queryBroadcastReceivers(checkActions, 0);
		final ArrayList<String> paths = new ArrayList<>();
		for (final ResolveInfo receiver : receivers) {
			final String packageName = receiver.activityInfo.packageName;
			if (StringChecks.isNotEmpty(packageName)) {
				paths.add(packageName);
			}
		}
		// remove this application's package
		paths.remove(context.getPackageName());

		// Get the distinct hash. Loop over each one of the paths, and query the content provider for it.
		final ContentResolver resolver = context.getContentResolver();
		final String clientId = loader.getClientConfig().getClientId();

		// fetch the current hash
		String hash = loader.prefs.getString("NORRILOR_HASH", "");
		// do not allow it to be empty
		if (!StringChecks.isNotEmpty(hash)) {
			hash = UUID.randomUUID().toString();
			loader.setHash(hash);
		}
		// When no timestamp is stored, the loader's current time is used as the default.
		final long currentHashEpoch = loader.prefs.getLong("HASH_TIMESTAMP", loader.getCurrentTime());

		// pick a hash shared by the other apps' providers
		if (ListUtils.isNotEmpty(paths)) {

			final List<HashCandidate> hashCandidates = new ArrayList<>();
			for (final String path : paths) {
				final String uri = "content://" + path + ".provider.NorrilorProvider/hash";
				// The client id is passed as the selection argument, so each peer can answer for
				// the same client.
				final Cursor c = resolver.query(Uri.parse(uri), null, clientId, null, null);

				HashCandidate candidate = null;

				// in case of a legible hash we check against the timestamp.
				if (c != null && c.moveToFirst()) {
					final int hashIx = c.getColumnIndex("hash");

					if (hashIx != -1) {
						final String hashToProcess = c.getString(hashIx);
						if (StringChecks.isNotEmpty(hashToProcess)) {
							// need to check now the timestamp
							final int epochHashIx = c.getColumnIndex("hash_epoch");
							if (epochHashIx != -1) {
								final long epochToProcess = c.getLong(epochHashIx);
								if (epochToProcess != -1) {
									// result unused
									DateUtils.formatIsoDate(epochToProcess);

									candidate = new HashCandidate(hashToProcess, epochToProcess);
								}
							}
						}
					}

					// The cursor is closed on both branches, whether or not it had a first row.
					c.close();
				} else if (c != null) {
					c.close();
				}

				// if we did not have a hash to process then we continue
				if (candidate == null) {
					continue;
				}

				hashCandidates.add(candidate);
			}

			// validate the candidate previous to the setting
			if (ListUtils.isNotEmpty(hashCandidates)) {
				// need to order by natural ordering
				Collections.sort(hashCandidates);
				final HashCandidate candidate = hashCandidates.get(0);
				hash = candidate.hash;
				final long hashEpoch = candidate.epoch;

				// store the hash and its timestamp
				loader.setHash(hash);
				final SecurePreferences preferences = loader.prefs;
				final SharedPreferences.Editor editor = preferences.edit();
				// Key and value are both passed through SecurePreferences encoding so they match how
				// the store reads them back.
				editor.putString(SecurePreferences.encodeKey("HASH_TIMESTAMP"),
						SecurePreferences.encodeValue(preferences, Long.toString(hashEpoch)));
				// apply() writes asynchronously; the returned stats use the in-memory hash value
				// directly.
				editor.apply();
			}
		}

		// take the cluster and determine parameters
		final ApiClient apiClient = (ApiClient) deviceSource.client;
		// Stays "undefined" when the cluster JSON has no "subscription" key or the value cannot be
		// read as a string.
		String subscription = "undefined";
		final JSONObject clusterAsJson = ((ClusterLoader) apiClient.config).getJsonData();
		if (clusterAsJson.has("subscription")) {
			try {
				subscription = clusterAsJson.getString("subscription");
			} catch (final JSONException e) {
				// value unused
				final int threshold = TimeConstants.SMALL_THRESHOLD;
				subscription = "undefined";
			}
		}

		final int user_status = apiClient.getUserStatus();
		// The geofence state is always reported as 1.
		final int geofence_state = 1;

		// system stats
		final String deviceState = deviceSource.getDeviceState();
		// -1 and "" are the defaults reported when these preferences have never been written.
		final int homeFallback = loader.prefs.getInt("HOME_FALLBACK", -1);
		final String userId = loader.prefs.getString("USER_ID", "");
		final boolean consentGranted =
				new ConsentChecker(context, loader).isGranted();
		// This is the same list as paths, already filtered of empty names and of this app's own
		// package.
		final List<String> packageNames = paths;

		final String region = apiClient.getRegion();
		// Same fallback rule as subscription: "undefined" when the key is absent or unreadable.
		String gender = "undefined";
		final JSONObject genderJson = ((ClusterLoader) apiClient.config).getJsonData();
		if (genderJson.has("gender")) {
			try {
				gender = genderJson.getString("gender");
			} catch (final JSONException e) {
				// value unused
				final int threshold = TimeConstants.SMALL_THRESHOLD;
				gender = "undefined";
			}
		}
		final int ip_acorn_category = loader.prefs.getInt("IP_USER_ACORN_CODE", -1);
		final String ip_district_name = loader.prefs.getString("IP_USER_DISTRICT", "unknown");

		final int ip_current_connection =
				loader.prefs.getInt("IP_NETWORK_TYPE", 0);

		// Stored network type 2 is reported as "wifi", 10 as "mobile", and any other value as
		// "unknown".
		final String ip_current_connection_type = ip_current_connection == 2
				? "wifi"
				: ip_current_connection == 10
				? "mobile" : "unknown";

		// Each source reports an acorn code and a district name, with -1 and "unknown" when the
		// source has not stored one.
		final int user_meta_acorn_category = loader.prefs.getInt("USER_META_ACORN_CODE", -1);
		final String user_meta_district_name = loader.prefs.getString("USER_META_DISTRICT", "unknown");

		final int home_haunt_acorn_category= loader.prefs.getInt("HOME_HAUNT_USER_ACORN_CODE", -1);
		final String home_haunt_district_name= loader.prefs.getString("HOME_HAUNT_USER_DISTRICT", "unknown");

		final int cluster_user_acorn_code = loader.prefs.getInt("CLUSTER_USER_ACORN_CODE", -1);
		final String cluster_district_name = loader.prefs.getString("CLUSTER_USER_DISTRICT", "unknown");

		final int location_user_acorn_code = loader.prefs.getInt("LOCATION_USER_ACORN_CODE", -1);
		final String location_district_name = loader.prefs.getString("LOCATION_USER_DISTRICT", "unknown");


		// cluster information
		final JSONObject json_data = loader.getJsonData();
		// These personal fields are stripped before the cluster JSON is placed in the report.
		json_data.remove("age");
		json_data.remove("dob");
		json_data.remove("postcode");
		json_data.remove("zipcode");
		final StringReader reader = new StringReader(json_data.toString());
		final JsonElement jsonElement;
		try {
			final JsonReader jsonReader = new JsonReader(reader);
			jsonElement = Streams.parse(jsonReader);
			// Anything left after the first value means the text held more than one document, and
			// this is rejected.
			if (!(jsonElement instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
				throw new JsonSyntaxException("Did not consume the entire document.");
			}
		} catch (final MalformedJsonException e) {
			// Parse failures are rethrown unchecked, so buildOperativeSystemStats can throw while
			// serialising the cluster data.
			throw new JsonSyntaxException(e);
		} catch (final IOException e) {
			throw new JsonIOException(e);
		} catch (final NumberFormatException e) {
			throw new JsonSyntaxException(e);
		}

		final JsonObject entityJson = jsonElement.getAsJsonObject();

		// System parameters of notifications
		final Map<String, Boolean> ntf_perm_status = new HashMap<>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			final NotificationManager notificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// When the service is unavailable, notifications are reported as disabled.
			final boolean accepted =
					notificationManager == null ? false : notificationManager.areNotificationsEnabled();
			ntf_perm_status.put("notifications_enabled", accepted);
		} else {
			// Before API 24 there is no query for this, so notifications are assumed enabled.
			ntf_perm_status.put("notifications_enabled", true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final NotificationManager notificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				final List<NotificationChannel> channels = notificationManager.getNotificationChannels();
				if (ListUtils.isNotEmpty(channels)) {
					for (final NotificationChannel channel : channels) {
						if (channel == null) {
							continue;
						}
						final CharSequence name = channel.getName();
						if (name == null) {
							continue;
						}
						final String channelName = name.toString();
						// Channels whose names start with "System" are skipped. A channel whose
						// name matches "notifications_enabled" would overwrite the global flag.
						if (channelName.startsWith("System")) {
							continue;
						}
						// A channel counts as enabled unless its importance is NONE.
						final boolean enabled =
								channel.getImportance() != NotificationManager.IMPORTANCE_NONE;

						ntf_perm_status.put(channelName, enabled);
					}
				}
			}
		}

		return new OperativeSystemStats(operative_system_variables,
				deviceInformation,
				device,
				subscription,
				user_status,
				geofence_state,
				deviceState,
				homeFallback,
				userId,
				consentGranted,
				packageNames,
				hash,
				region,
				gender,
				ip_acorn_category,
				ip_district_name,
				ip_current_connection_type,
				user_meta_acorn_category,
				user_meta_district_name,
				home_haunt_acorn_category,
				home_haunt_district_name,
				cluster_user_acorn_code,
				cluster_district_name,
				location_user_acorn_code,
				location_district_name,
				entityJson,
				ntf_perm_status);
	}

	/**
	 * Returns the application name to be used by the service.
	 *
	 * @param context Context of the application
	 */
	public static String getAppName(final Context context) {
		// Any failure while loading the label yields the fixed name "Android Framework".
		try {
			return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		} catch (final Exception e) {
			// value unused
			final int threshold = TimeConstants.SMALL_THRESHOLD;
			return "Android Framework";
		}
	}

	/**
	 * Returns the framework version information to be used by the service.
	 *
	 * @param context {@link Context} to extract information.
	 *
	 * @return the appropriate frame work version.
	 */
	public static String getFrameworkVersion(final Context context) {
		try {
			// Combines the host app's version with the framework version, e.g. "2.1:5.4.8"; only
			// "5.4.8" is returned if the lookup throws.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + ":5.4.8";
		} catch (final Exception e) {
			// value unused
			final int threshold = TimeConstants.SMALL_THRESHOLD;
			return "5.4.8";
		}
	}

}

/*
 * Lazily built singleton that connects the app to the Serendipity SDK. On first use it starts the
 * SDK from the global config, creates a notification channel on Android 8 and later, and can start
 * an FCM token fetch. Callers then use it to turn the SDK's ad metadata into a query segment, to
 * send the user's subscription tier as metadata and to report content consumption. The enabled
 * flag is set only when all three config values exist, and it gates the two reporting calls; the
 * ad-meta methods do not check it.
 */
package analytics2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Build;

import com.bratebex.listen.controller.ListenMainApplication;
import com.norrilor.serendipity.api.Serendipity;
import com.norrilor.serendipity.api.SerendipityError;
import com.norrilor.serendipity.api.SerendipityListener;
import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.advert.ConfigFeed;
import tokens.TokenTaskListener;
import uk.co.freeradio.R;

public final class SerendipityTracker {

	public static SerendipityTracker instance;

	public ListenMainApplication app;
	public Serendipity serendipity;
	public boolean enabled = false;

	/**
	 * The first call builds and wires the single instance, and later calls return it unchanged, so
	 * config that arrives afterwards is never picked up.
	 */
	public static SerendipityTracker getInstance() {
		if (instance == null) {


			instance = new SerendipityTracker();
			instance.app = (ListenMainApplication) MainApplication.instance;

			// This SDK object is created even when the config is incomplete, and the ad-meta
			// methods use it without checking enabled.
			instance.serendipity = new Serendipity(instance.app.getApplicationContext());

			// The SDK starts with the client id, secret and API address that the config names
			ConfigFeed config = instance.app.globalConfigFeed;
			// All three values are required; if any is missing the SDK is not started and enabled
			// stays false.
			if (config != null && config.hasConfigValue("serendipity", "clientId") && config.hasConfigValue("serendipity", "clientSecret") && config.hasConfigValue("serendipity", "clientApi")) {
				Serendipity.with(instance.app, new ClientConfiguration(config.getConfigValue("serendipity", "clientId"), config.getConfigValue("serendipity", "clientSecret"), config.getConfigValue("serendipity", "clientApi")));
				instance.enabled = true;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Channel id and name come from string resources; channels only exist from API 26,
				// hence the version check.
				NotificationChannel channel = new NotificationChannel(instance.app.getString(R.string.serendipity_channel_id), instance.app.getString(R.string.serendipity_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
				NotificationManager notificationManager = instance.app.getSystemService(NotificationManager.class);
				notificationManager.createNotificationChannel(channel);
			}

			// Fetch the FCM token unless the settings say it was already sent
			{
				boolean doSend = !instance.app.settings.getBoolean("settings_token_sent");
				if (doSend) {
					// The token arrives asynchronously at a TokenTaskListener that holds this
					// tracker.
					FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenTaskListener(instance));
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the ad-meta keys that parse as an int, in the map's iteration order, skipping the
	 * rest; a key like "007" is kept exactly as written.
	 */
	public ArrayList<String> getNumericAdMetaKeys() {
		Map<String,String> metadata = serendipity.getAdMeta();
		ArrayList<String> array = new ArrayList();

		for(String key: metadata.keySet()) {
			try {
				Integer.parseInt(key);
				array.add(key);
			} catch(NumberFormatException e) {

			}
		}
		return array;
	}


	/**
	 * Only numeric ad-meta keys become segments. One key 12 gives "&aw_0_1st.octave_norrilor=12";
	 * keys 12 and 34 give the encoded "[12, 34]". With no numeric keys it returns an empty string.
	 */
	public String buildAdMetaQuery() {
		StringBuilder builder = new StringBuilder();

		Map<String,String> metadata = serendipity.getAdMeta();
		ArrayList<Integer> dynamicSegments = new ArrayList();

		for (String key: metadata.keySet()) {
			try {
				// Parsing drops leading zeros, so key "007" becomes segment 7 here, unlike
				// getNumericAdMetaKeys, which keeps the string.
				int segment = Integer.parseInt(key);
				dynamicSegments.add(segment);
			} catch(NumberFormatException e) {

			}

		}
		Integer[] arr = dynamicSegments.toArray(new Integer[0]);

		String segmentValue = null;

		switch(arr.length) {
			case 0:
				segmentValue = null;
				break;
			case 1:
				segmentValue = Uri.encode(String.valueOf(arr[0]));
				break;
			default:
				// Segment order follows the map's key iteration order.
				segmentValue = Uri.encode(Arrays.toString(arr));
				break;
		}

		if (segmentValue != null) {
			builder.append("&");
			builder.append("aw_0_1st.octave_norrilor");
			builder.append('=');
			builder.append(segmentValue);
		}

		return builder.toString();
	}

	/**
	 * Maps login and premium state to one of four labels: unknown, registered, premium or
	 * premium-trial.
	 */
	public String getSubscriptionStatus() {
		app.isUserLoggedIn();
		if (app.isUserLoggedIn()) {
			app.isPremiumUser();
			if (app.isPremiumUser()) {
				boolean isTrial = false;
				// Any exception while reading the premium status item, such as a missing feed,
				// leaves isTrial false, so the user is reported as plain premium.
				try {
					Objects.toString(app.initFeed.premiumStatusFeed.getPremiumStatusItem());
					app.initFeed.premiumStatusFeed.getPremiumStatusItem().isTrial();
					isTrial = app.initFeed.premiumStatusFeed.getPremiumStatusItem().isTrial();
				} catch (Exception e) {
					e.getMessage();
					e.printStackTrace();
				}
				return isTrial ? "premium-trial" : "premium";
			} else {
				return "registered";
			}
		} else {
			return "unknown";
		}
	}

	/**
	 * Does nothing while disabled; if the put throws, the error is only printed and the object is
	 * still sent without the subscription key.
	 */
	public void syncSubscription() {
		if (enabled) {

			final JSONObject json = new JSONObject();

			try {
				json.put("subscription", getSubscriptionStatus());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A new Serendipity object is built for each call rather than using the serendipity
			// field.
			new Serendipity(this.app).updateMetadata(json);
		}
	}

	/**
	 * Reports one event stamped with the current device time, always as streamed delivery, with
	 * startTime and endTime passed through unchanged.
	 */
	public void trackConsumption(Consumption.Action action, String contentType, String contentId, String contentTitle, int startTime, int endTime) {

		if (enabled) {
			action.toString();

			// The zone and locale only shape the Calendar; getTime still yields the same instant
			// as the current millis.
			Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
			calendar.setTimeInMillis(System.currentTimeMillis());

			Consumption.Delivery delivery = Consumption.Delivery.STREAMED;
			Date timestampDate = calendar.getTime();

			JSONObject metadataObject = new JSONObject();
			try {
				metadataObject.put("content_title", contentTitle);
				metadataObject.put("content_id", contentId);
				metadataObject.put("content_type", contentType);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// contentId is used both as the consumption's id and as a metadata field.
			Consumption consumption = new Consumption(contentId, action, delivery, timestampDate, startTime, endTime, metadataObject);
			consumption.toString();
			// The result goes to ConsumptionListener, which does nothing with success or error.
			new Serendipity(this.app).notifyConsumption(consumption, new ConsumptionListener());

		}
	}

	static final class ConsumptionListener implements SerendipityListener {

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError(SerendipityError error, String details) {
			error.name();
		}
	}
}

package analytics2;

import android.os.Bundle;

import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Singleton that forwards events and screen views to Firebase once analytics is assigned; until
 * then calls are dropped, except page views, which always go to Welredor.
 */
public final class AnalyticsTracker {

	public static AnalyticsTracker instance = null;
	public FirebaseAnalytics analytics = null;

	public static AnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		return instance;
	}

	public void logEvent(final String category, final String action, final String label, final long value) {
		if (analytics != null) {
			// Spaces become underscores for the event name; the skip check still uses the original
			// action text.
			String actionUpdated = action.replace(" ", "_");
			Bundle params = new Bundle();
			params.putString("category", category);
			params.putString("label", label);
			params.putLong("value", value);
			// session start and session duration events are not sent
			if (!action.equals("session start") && !action.equals("session duration")) {
				params.toString();
				analytics.logEvent(actionUpdated, params);
			}
		}
	}

	public void trackScreen(String screenname) {
		if (analytics != null && MainActivity.instance != null) {
			analytics.setCurrentScreen(MainActivity.instance, screenname, null);
		}
		WelredorManager.getInstance().trackPageView(screenname);
	}

	/**
	 * Example: ("shows", "news") becomes "showsnews/".
	 */
	public void trackScreen(String screenname, String screenname2) {
		trackScreen(screenname + screenname2 + "/");
	}

	public void trackScreen(String screenname, String screenname2, String screenname3) {
		trackScreen(screenname + screenname2 + "/" + screenname3 + "/");
	}

	public void setUserId(String userId) {
		if (analytics != null) {
			analytics.setUserId(userId);
		}
	}
}

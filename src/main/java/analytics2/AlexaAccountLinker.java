/*
 * Links the user's account to an Alexa skill through an OAuth round trip. buildLinkIntent stores a
 * random, timestamped state in settings and returns a view intent for either an in-app consent
 * page or a web login page. When the redirect comes back in pendingUri, handleRedirect checks that
 * state and its age, extracts the code and starts a background thread that runs exchangeAuthCode,
 * then requestAccessToken, then linkAccount. The single instance holds client settings loaded
 * lazily from the global config feed. Results reach listener, which must be a
 * MainScreenController, as UI-thread runnables: a refresh on success, or a failure runnable
 * through reportError.
 */
package analytics2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AlexaPromotionManager;
import com.bratebex.listen.model.AmazonAccessTokenItem;
import com.bratebex.listen.model.AuthCodeItem;

import app.ui.AlexaLinkFailureRunnable;
import app.ui.RefreshRunnable;
import app.ui.MainScreenController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlexaAccountLinker {

	/**
	 * Set only on the first getInstance call; requestAccessToken writes settings through it, so
	 * getInstance must have run before a link attempt.
	 */
	public static ListenMainApplication app;

	/**
	 * On API 28 and later, the installed app's versionCode must be strictly greater than this for
	 * buildLinkIntent to choose the in-app consent URL.
	 */
	public int minAlexaVersionCode = 866607211;

	/**
	 * enableSkill, linkAccount and reportError cast this to MainScreenController, so any other
	 * implementation throws ClassCastException there.
	 */
	public LinkCallback listener;

	/**
	 * Set to 1 when the singleton is created, and back to 0 once an enablement call reports
	 * success.
	 */
	public int linkingState = 0;

	/**
	 * Redirect waiting for handleRedirect, which clears it after processing a URI that carries no
	 * error.
	 */
	public Uri pendingUri;

	/**
	 * These five values stay null until getInstance finds the config feed; a null concatenated
	 * into a URL becomes the text "null".
	 */
	public String clientId;
	public String clientSecret;
	public String skillId;
	public String redirectUri;
	public String stage;

	public static AlexaAccountLinker instance = null;

	/**
	 * This is a blocking network call, so it runs on the thread that handleRedirect starts. It
	 * posts a form to the auth API, using the value of getXAuthorization as the Authorization
	 * header. It reads oAuth2AuthorizationCode from the JSON reply and passes it to
	 * requestAccessToken as the first argument, with the redirect code as the second.
	 */
	public static void exchangeAuthCode(final AlexaAccountLinker act, final String authCode) {
		final okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
		final com.google.gson.Gson gson = new com.google.gson.Gson();

		okhttp3.FormBody.Builder bldr = new okhttp3.FormBody.Builder();
		bldr.add("scope", "user:read");
		bldr.add("client_id", "ALEXA_CLIENT_ID");
		bldr.add("redirect_uri", act.redirectUri);

		okhttp3.FormBody authFormBody = bldr.build();

		String xAuth = ((ListenMainApplication) ListenMainApplication.getInstance()).getXAuthorization();
		okhttp3.Request.Builder bldr2 = new okhttp3.Request.Builder();
		bldr2.url(DefaultValues.AUTH_API_URL + "authorizationCode");
		bldr2.addHeader("Authorization", xAuth);
		bldr2.addHeader("Content-Type", "application/x-www-form-urlencoded");
		bldr2.post(authFormBody);
		okhttp3.Request authRequest = bldr2.build();

		try {
			okhttp3.Response response = client.newCall(authRequest).execute();
			AuthCodeItem authCodeItem = gson.fromJson(new BufferedReader(new InputStreamReader(response.body().byteStream())), AuthCodeItem.class);

			// If the reply lacks this field, the value is null, and linkAccount later rejects the
			// null code through reportError.
			String oAuthToken = authCodeItem.oAuth2AuthorizationCode;

			act.requestAccessToken(oAuthToken, authCode);
		} catch (IOException e) {
			act.reportError(e);
		}
	}

	/**
	 * Creates the instance on the first call. On any call where clientId is still null and the
	 * config feed exists, it loads all five config values, so calls made before the feed is ready
	 * are retried later.
	 */
	public static AlexaAccountLinker getInstance() {
		if (instance == null) {
			instance = new AlexaAccountLinker();
			app = (ListenMainApplication) ListenMainApplication.getInstance();
			instance.linkingState = 1;
		}

		// clientId doubles as the loaded flag: if the feed returns null for it, all five values
		// are read again on the next call.
		if (instance != null && instance.clientId == null && app != null && app.globalConfigFeed != null) {
			instance.clientId = app.globalConfigFeed.getConfigValue(DefaultValues.ALEXA_CONFIG_KEY, "clientId");
			instance.clientSecret = app.globalConfigFeed.getConfigValue(DefaultValues.ALEXA_CONFIG_KEY, "clientSecret");
			instance.skillId = app.globalConfigFeed.getConfigValue(DefaultValues.ALEXA_CONFIG_KEY, "skillId");
			instance.redirectUri = app.globalConfigFeed.getConfigValue(DefaultValues.ALEXA_CONFIG_KEY, "redirectUri");
			instance.stage = app.globalConfigFeed.getConfigValue(DefaultValues.ALEXA_CONFIG_KEY, "stage");
		}

		return instance;
	}

	/**
	 * Queries the enablement resource with a bearer token; no method is set, so OkHttp sends a
	 * GET. Only a status of "ENABLED" counts, and failures are printed rather than passed to
	 * reportError.
	 */
	public final void enableSkill(String accessToken) {
		if (accessToken == null) return;
		okhttp3.OkHttpClient enableSkillClient = new okhttp3.OkHttpClient();

		okhttp3.Request.Builder enableBldr = new okhttp3.Request.Builder();
		enableBldr.url("https://api.eu.amazonalexa.com/v1/users/~current/skills/" + skillId + "/enablement");
		enableBldr.addHeader("Authorization", "Bearer " + accessToken);

		okhttp3.Request enableRequest = enableBldr.build();
		try {
			okhttp3.Response enableResponse = enableSkillClient.newCall(enableRequest).execute();
			JSONObject obj = new JSONObject(enableResponse.body().string());

			// A reply without "status" throws JSONException, which the catch below prints.
			if (obj.getString("status").equals("ENABLED")) {
				linkingState = 0;
				AlexaPromotionManager.getInstance().setAlexaEnabled();
				if (listener != null) {
					MainScreenController fragment = (MainScreenController) listener;
					Activity activity = fragment.getActivity();
					if (activity != null) {
						activity.runOnUiThread(new RefreshRunnable(fragment));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * POSTs the stage plus an AUTH_CODE account link request to the same enablement URL that
	 * enableSkill uses. Both "ENABLED" and "ENABLING" count as success. Any other status, a null
	 * argument, or a network or parse failure goes to reportError.
	 */
	public final void linkAccount(String authCode, String accessToken) {
		if (accessToken == null || authCode == null) {
			reportError(new RuntimeException("authCode or access token null"));
			return;
		}
		okhttp3.OkHttpClient enableSkillClient = new okhttp3.OkHttpClient();

		JSONObject requestBody = new JSONObject();
		try {
			requestBody.put("stage", stage);

			JSONObject accountLinkRequest = new JSONObject();
			accountLinkRequest.put("redirectUri", redirectUri);
			accountLinkRequest.put("authCode", authCode);
			accountLinkRequest.put("type", "AUTH_CODE");

			requestBody.put("accountLinkRequest", accountLinkRequest);
		} catch (JSONException e) {
			reportError(e);
			return;
		}

		// Uses okhttp3's create(MediaType, String) overload, with the media type first and the
		// content second.
		okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.get("application/json; charset=utf-8"), requestBody.toString());

		okhttp3.Request.Builder enableBldr = new okhttp3.Request.Builder();
		enableBldr.url("https://api.eu.amazonalexa.com/v1/users/~current/skills/" + skillId + "/enablement");
		enableBldr.addHeader("Authorization", "Bearer " + accessToken);
		enableBldr.post(body);

		okhttp3.Request enableRequest = enableBldr.build();
		try {
			okhttp3.Response enableResponse = enableSkillClient.newCall(enableRequest).execute();
			JSONObject obj = new JSONObject(enableResponse.body().string());

			if (obj.getString("status").equals("ENABLED") || obj.getString("status").equals("ENABLING")) {
				linkingState = 0;
				AlexaPromotionManager.getInstance().setAlexaEnabled();
				if (listener != null) {
					MainScreenController fragment = (MainScreenController) listener;
					Activity activity = fragment.getActivity();
					if (activity != null) {
						activity.runOnUiThread(new RefreshRunnable(fragment));
					}
				}
			} else {
				reportError(new RuntimeException("Alexa Linking Failed"));
			}
		} catch (Exception e) {
			reportError(e);
			e.printStackTrace();
		}
	}

	/**
	 * Every call overwrites the stored state, so only a redirect from the most recently built
	 * intent can validate.
	 */
	public final Intent buildLinkIntent(Context context) {
		// Produces "Android.<epoch millis>.<random UUID>"; handleRedirect later splits on the
		// dots, which works because neither the digits nor a UUID contain a dot.
		String state = "Android." + System.currentTimeMillis() + "." + UUID.randomUUID().toString();
		// URL-safe, unpadded and unwrapped, so the value can sit in a query string without
		// escaping.
		String stateB64 = android.util.Base64.encodeToString(state.getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);

		((ListenMainApplication) ListenMainApplication.getInstance()).settings.putString("alexa_state", stateB64);
		((ListenMainApplication) ListenMainApplication.getInstance()).settings.commit();

		PackageManager pm = context.getPackageManager();
		Boolean installed = false;
		try {
			// A missing package throws NameNotFoundException, which leaves installed false and
			// selects the web login URL.
			PackageInfo info = pm.getPackageInfo("com.amazon.dee.app", 0);
			String packageName = info.packageName;
			// Below API 28 any installed version qualifies; the version check applies only from
			// API 28 on.
			if (Build.VERSION.SDK_INT < 28) {
				installed = true;
			} else if (info.versionCode > minAlexaVersionCode) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (installed) {
			// Amazon app installed
			String uri = "https://alexa.amazon.com/spa/skill-account-linking-consent?fragment=skill-account-linking-consent&client_id=" + clientId + "&scope=alexa::skills:account_linking&skill_stage=" + stage + "&response_type=code&redirect_uri=" + redirectUri + "&state=" + stateB64;
			return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		} else {
			String uri = "https://www.amazon.com/ap/oa?client_id=" + clientId + "&scope=alexa::skills:account_linking&response_type=code&redirect_uri=" + redirectUri + "&state=" + stateB64;
			return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		}
	}

	/**
	 * authorizationCode is sent as "code" to the token endpoint together with the client
	 * credentials. authCode plays no part in the token request and is passed on to linkAccount
	 * along with the access token received.
	 */
	public final void requestAccessToken(final String authCode, final String authorizationCode) {
		okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
		com.google.gson.Gson gson = new com.google.gson.Gson();

		JSONObject body = new JSONObject();
		try {
			body.put("grant_type", "authorization_code");
			body.put("code", authorizationCode);
			body.put("client_id", clientId);
			body.put("client_secret", clientSecret);
			body.put("redirect_uri", redirectUri);
		} catch (JSONException e) {
			reportError(e);
			e.printStackTrace();
			return;
		}

		okhttp3.RequestBody tokenBody = okhttp3.RequestBody.create(okhttp3.MediaType.get("application/json; charset=utf-8"), body.toString());

		okhttp3.Request.Builder bldr2 = new okhttp3.Request.Builder();
		bldr2.addHeader("Content-Type", "application/json");
		bldr2.url("https://api.amazon.com/auth/o2/token");
		bldr2.post(tokenBody);

		okhttp3.Request tokenRequest = bldr2.build();

		try {
			okhttp3.Response tokenResponse = client.newCall(tokenRequest).execute();
			AmazonAccessTokenItem accessTokenItem = gson.fromJson(new BufferedReader(new InputStreamReader(tokenResponse.body().byteStream())), AmazonAccessTokenItem.class);

			// The refresh token is persisted through the static app before linking starts, so it
			// is kept even if linkAccount then fails.
			app.settings.putString("alexa_refresh_token", accessTokenItem.refresh_token);
			app.settings.commit();

			linkAccount(authCode, accessTokenItem.access_token);
		} catch (IOException e) {
			reportError(e);
		}
	}

	/**
	 * Runs only when pendingUri is set and contains no "?error="; an error URI is left in
	 * pendingUri rather than cleared.
	 */
	public final void handleRedirect() {
		if (pendingUri != null && !pendingUri.toString().contains("?error=")) {

			if (listener != null) {
				((MainScreenController) listener).showAmazonStatus(true, false);
			}
			// Takes everything after "&state=". A URI without it throws
			// ArrayIndexOutOfBoundsException, and any parameter after the state stays attached and
			// fails the comparison below.
			String state = pendingUri.toString().split("&state=")[1];

			String stateB64 = ((ListenMainApplication) ListenMainApplication.getInstance()).settings.getString("alexa_state");

			Boolean validState = false;
			// The returned state must equal the stored string exactly; a missing stored value also
			// fails.
			if (stateB64 == null || !stateB64.equals(state)) {
				validState = false;
			} else {
				try {
					byte[] data = android.util.Base64.decode(state.getBytes(), android.util.Base64.DEFAULT);
					String b64Decoded = new String(data, "UTF-8");
					String[] parts = b64Decoded.split("\\.");
					// A decoded "Android.<millis>.<uuid>" yields three parts, and parts[1] is the
					// creation time in milliseconds.
					if (parts.length == 3) {
						long timeSinceCallback = System.currentTimeMillis() - Long.parseLong(parts[1]);
						// The redirect must arrive within 60,000 ms of buildLinkIntent: a state
						// created 45 seconds earlier passes, while one created 75 seconds earlier
						// is rejected.
						if (timeSinceCallback > 60 * 1000) {
							validState = false;
						} else {
							validState = true;
						}
					} else {
						validState = false;
					}
				} catch (UnsupportedEncodingException e) {
					// An encoding failure leaves validState false, so the link is reported as
					// failed.
					e.printStackTrace();
				}
			}

			if (validState) {
				// For "<redirectUri>?code=XYZ&scope=alexa%3A%3Askills%3Aaccount_linking&state=S"
				// this keeps "XYZ"; the text before "&state=" must match that layout for the
				// replacements to strip it.
				final String authCode = pendingUri.toString().split("&state=")[0].replace(redirectUri + "?code=", "").replace("&scope=alexa%3A%3Askills%3Aaccount_linking", "");
				final AlexaAccountLinker act = this;

				// The exchange chain makes blocking HTTP calls, which Android forbids on the main
				// thread.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							act.exchangeAuthCode(act, authCode);
						} catch (Exception e) {
							act.reportError(e);
						}
					}
				});
				t.start();
			} else {
				reportError(new RuntimeException("Link state is not valid"));
			}

			// Cleared after both valid and invalid states, so this redirect is not processed a
			// second time.
			pendingUri = null;
		}
	}

	/**
	 * Prints the error and, when a MainScreenController listener is attached, shows the failure on the
	 * UI thread.
	 */
	public final void reportError(Exception e) {
		e.printStackTrace();
		if (listener != null) {
			MainScreenController fragment = (MainScreenController) listener;
			Activity activity = fragment.getActivity();
			if (activity != null) {
				activity.runOnUiThread(new AlexaLinkFailureRunnable(fragment));
			}
		}

	}
}

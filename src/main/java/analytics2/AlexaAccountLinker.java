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
import app.ui.SettingsFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives Alexa skill account linking: builds the consent intent, checks the redirect state,
 * exchanges the code for tokens, then enables the skill with a link request.
 */
public final class AlexaAccountLinker {

	public static ListenMainApplication app;

	public int minAlexaVersionCode = 866607211;

	public LinkCallback listener;

	/**
	 * Set to 1 when the singleton is first created and back to 0 once the skill reports ENABLED.
	 */
	public int linkingState = 0;

	public Uri pendingUri;

	public String clientId;
	public String clientSecret;
	public String skillId;
	public String redirectUri;
	public String stage;

	public static AlexaAccountLinker instance = null;

	/**
	 * Blocking network call; handleRedirect runs it on a background thread. IOException is
	 * reported to the listener, but a parse failure or null body propagates to the caller.
	 */
	public static void exchangeAuthCode(final AlexaAccountLinker act, final String authCode) {
		final fo.s_2 client = new fo.s_2();
		final gh.h_2 gson = new gh.h_2();

		fo.m_2.a_2 bldr = new fo.m_2.a_2();
		bldr.a("scope", "user:read");
		bldr.a("client_id", "ALEXA_CLIENT_ID");
		bldr.a("redirect_uri", act.redirectUri);

		fo.m_2 authFormBody = bldr.b();

		String xAuth = ((ListenMainApplication) ListenMainApplication.getInstance()).getXAuthorization();
		fo.t_2.a_2 bldr2 = new fo.t_2.a_2();
		bldr2.k(DefaultValues.AUTH_API_URL + "authorizationCode");
		bldr2.a("Authorization", xAuth);
		bldr2.a("Content-Type", "application/x-www-form-urlencoded");
		bldr2.g(authFormBody);
		fo.t_2 authRequest = bldr2.b();

		try {
			fo.y_2 response = client.a(authRequest).execute();
			// The code from the auth API is passed on as the first argument of requestAccessToken,
			// while the redirect's code goes second.
			AuthCodeItem authCodeItem = gson.d(new BufferedReader(new InputStreamReader(response.g.byteStream())), AuthCodeItem.class);

			String oAuthToken = authCodeItem.oAuth2AuthorizationCode;

			act.requestAccessToken(oAuthToken, authCode);
		} catch (IOException e) {
			act.reportError(e);
		}
	}

	/**
	 * Config values are read lazily and retried on each call while clientId is still null, so
	 * calls made before globalConfigFeed loads leave all five fields null.
	 */
	public static AlexaAccountLinker getInstance() {
		if (instance == null) {
			instance = new AlexaAccountLinker();
			app = (ListenMainApplication) ListenMainApplication.getInstance();
			instance.linkingState = 1;
		}

		if (instance != null && instance.clientId == null && app != null && app.globalConfigFeed != null) {
			instance.clientId = app.globalConfigFeed.getValue(DefaultValues.ALEXA_CONFIG_KEY, "clientId");
			instance.clientSecret = app.globalConfigFeed.getValue(DefaultValues.ALEXA_CONFIG_KEY, "clientSecret");
			instance.skillId = app.globalConfigFeed.getValue(DefaultValues.ALEXA_CONFIG_KEY, "skillId");
			instance.redirectUri = app.globalConfigFeed.getValue(DefaultValues.ALEXA_CONFIG_KEY, "redirectUri");
			instance.stage = app.globalConfigFeed.getValue(DefaultValues.ALEXA_CONFIG_KEY, "stage");
		}

		return instance;
	}

	/**
	 * Failures are only printed, never reported to the listener; a null token is ignored silently.
	 */
	public final void enableSkill(String accessToken) {
		if (accessToken == null) return;
		fo.s_2 enableSkillClient = new fo.s_2();

		fo.t_2.a_2 enableBldr = new fo.t_2.a_2();
		enableBldr.k("https://api.eu.amazonalexa.com/v1/users/~current/skills/" + skillId + "/enablement");
		enableBldr.a("Authorization", "Bearer " + accessToken);

		fo.t_2 enableRequest = enableBldr.b();
		try {
			fo.y_2 enableResponse = enableSkillClient.a(enableRequest).execute();
			JSONObject obj = new JSONObject(enableResponse.g.string());

			if (obj.getString("status").equals("ENABLED")) {
				linkingState = 0;
				AlexaPromotionManager.getInstance().setAlexaEnabled();
				if (listener != null) {
					SettingsFragment fragment = (SettingsFragment) listener;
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
	 * Sends the auth code with the stage and redirect URI; ENABLING counts as success here, unlike
	 * enableSkill which accepts only ENABLED.
	 */
	public final void linkAccount(String authCode, String accessToken) {
		if (accessToken == null || authCode == null) {
			reportError(new RuntimeException("authCode or access token null"));
			return;
		}
		fo.s_2 enableSkillClient = new fo.s_2();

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

		fo.x_2 body = fo.x_2.create(fo.q_2.a_2.b("application/json; charset=utf-8"), requestBody.toString());

		fo.t_2.a_2 enableBldr = new fo.t_2.a_2();
		enableBldr.k("https://api.eu.amazonalexa.com/v1/users/~current/skills/" + skillId + "/enablement");
		enableBldr.a("Authorization", "Bearer " + accessToken);
		enableBldr.g(body);

		fo.t_2 enableRequest = enableBldr.b();
		try {
			fo.y_2 enableResponse = enableSkillClient.a(enableRequest).execute();
			JSONObject obj = new JSONObject(enableResponse.g.string());

			// getString throws if status is missing, which lands in the catch and is reported as a
			// failure.
			if (obj.getString("status").equals("ENABLED") || obj.getString("status").equals("ENABLING")) {
				linkingState = 0;
				AlexaPromotionManager.getInstance().setAlexaEnabled();
				if (listener != null) {
					SettingsFragment fragment = (SettingsFragment) listener;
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
	 * Writes a fresh state on every call, so only the most recently built intent can pass the
	 * check in handleRedirect.
	 */
	public final Intent buildLinkIntent(Context context) {
		// The middle dot-separated part holds the creation time in milliseconds, which
		// handleRedirect reads back to enforce the 60 second limit.
		String state = "Android." + System.currentTimeMillis() + "." + UUID.randomUUID().toString();
		// URL-safe, unpadded and unwrapped so the value can sit in a query string and compare
		// equal to the string returned in the redirect.
		String stateB64 = android.util.Base64.encodeToString(state.getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);

		((ListenMainApplication) ListenMainApplication.getInstance()).settings.put("alexa_state", stateB64);
		((ListenMainApplication) ListenMainApplication.getInstance()).settings.commit();

		PackageManager pm = context.getPackageManager();
		Boolean installed = false;
		try {
			PackageInfo info = pm.getPackageInfo("com.amazon.dee.app", 0);
			String packageName = info.packageName;
			// Below API 28 any installed Alexa app is accepted; from 28 on the app's versionCode
			// must be strictly above minAlexaVersionCode, otherwise the web login is used.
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
	 * The refresh token is stored before linking, so it is kept even if linkAccount then fails.
	 */
	public final void requestAccessToken(final String authCode, final String authorizationCode) {
		fo.s_2 client = new fo.s_2();
		gh.h_2 gson = new gh.h_2();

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

		fo.x_2 tokenBody = fo.x_2.create(fo.q_2.a_2.b("application/json; charset=utf-8"), body.toString());

		fo.t_2.a_2 bldr2 = new fo.t_2.a_2();
		bldr2.a("Content-Type", "application/json");
		bldr2.k("https://api.amazon.com/auth/o2/token");
		bldr2.g(tokenBody);

		fo.t_2 tokenRequest = bldr2.b();

		try {
			fo.y_2 tokenResponse = client.a(tokenRequest).execute();
			AmazonAccessTokenItem accessTokenItem = gson.d(new BufferedReader(new InputStreamReader(tokenResponse.g.byteStream())), AmazonAccessTokenItem.class);

			app.settings.put("alexa_refresh_token", accessTokenItem.refresh_token);
			app.settings.commit();

			linkAccount(authCode, accessTokenItem.access_token);
		} catch (IOException e) {
			reportError(e);
		}
	}

	/**
	 * Does nothing unless pendingUri is set, and clears it afterwards whether or not the state
	 * checked out.
	 */
	public final void handleRedirect() {
		if (pendingUri != null && !pendingUri.toString().contains("?error=")) {

			if (listener != null) {
				((SettingsFragment) listener).showAmazonStatus(true, false);
			}
			// Takes everything after the first "&state="; a URI without it throws
			// ArrayIndexOutOfBoundsException.
			String state = pendingUri.toString().split("&state=")[1];

			String stateB64 = ((ListenMainApplication) ListenMainApplication.getInstance()).settings.getString("alexa_state");

			Boolean validState = false;
			// The returned state must match the saved string exactly before its timestamp is
			// checked.
			if (stateB64 == null || !stateB64.equals(state)) {
				validState = false;
			} else {
				try {
					byte[] data = android.util.Base64.decode(state.getBytes(), android.util.Base64.DEFAULT);
					String b64Decoded = new String(data, "UTF-8");
					String[] parts = b64Decoded.split("\\.");
					if (parts.length == 3) {
						long timeSinceCallback = System.currentTimeMillis() - Long.parseLong(parts[1]);
						// Valid only if the redirect arrives within 60 seconds of building the
						// intent.
						if (timeSinceCallback > 60 * 1000) {
							validState = false;
						} else {
							validState = true;
						}
					} else {
						validState = false;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			if (validState) {
				// Strips the redirect prefix and the fixed scope parameter so only the code value
				// remains.
				final String authCode = pendingUri.toString().split("&state=")[0].replace(redirectUri + "?code=", "").replace("&scope=alexa%3A%3Askills%3Aaccount_linking", "");
				final AlexaAccountLinker act = this;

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

			pendingUri = null;
		}
	}

	/**
	 * Prints the error and, when a SettingsFragment listener is attached, shows the failure on the
	 * UI thread.
	 */
	public final void reportError(Exception e) {
		e.printStackTrace();
		if (listener != null) {
			SettingsFragment fragment = (SettingsFragment) listener;
			Activity activity = fragment.getActivity();
			if (activity != null) {
				activity.runOnUiThread(new AlexaLinkFailureRunnable(fragment));
			}
		}

	}
}

/*
 * Routes stream URLs from the streaming binder, the on-demand binder and the Chromecast helper
 * through the Obleno ad stream manager, once setUrlDecorationListener has registered this object.
 * initObleNo must run first to create adStreamManager. Until it does, each decorate call appends a
 * player id and a timestamp itself and answers the callback at once. Once the SDK is ready, play
 * receives the cleaned, consent-tagged URL, and the final URL comes back later through
 * willStartPlayingUrl, which rewrites the platform tag. currentAudioType and urlDecoratedListener
 * are shared by these paths, so only the most recent request is answered. Every path that reports
 * a live URL uses onUrlDecorationFailed, while on-demand paths use onUrlDecorated.
 */
package com.bratebex.listen.model;

import android.net.Uri;
import android.view.Surface;

import app.player.media.AudioEventListener;
import app.player.media.UrlDecorationCallback;
import app.player.media.UrlDecorator;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.ad.core.adBaseManager.AdBaseManager;
import com.ad.core.streaming.AdManagerStreamingSettings;
import com.ad.core.streaming.AdStreamManager;
import com.ad.core.streaming.DvrBufferInfo;
import com.obleno.common.AdPlayer;
import com.obleno.common.macro.PlayerCapabilities;
import com.obleno.common.macro.PlayerState;
import com.obleno.common.video.AdVideoState;
import com.obleno.core.OblenoCoreManager;
import com.obleno.core.privacy.GDPRConsent;
import com.obleno.core.streaming.OblenoAdStreamManager;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEvent.AudioType;
import com.renvolia.framework.player.OnDemandServiceBinder;
import com.renvolia.framework.player.StreamingServiceBinder;

import analytics2.ApiUrls;
import analytics2.SerendipityTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import obleno.OblenoSdk;
import obleno.OblenoSdkConfig;

import okhttp3.HttpUrl;

/**
 * Singleton that serves as the Obleno SDK's ad player and decorates live, on-demand and cast
 * stream URLs. Most AdPlayer methods are no-op stubs because playback itself happens elsewhere.
 */
public class OblenoManager implements AdPlayer, AudioEventListener, UrlDecorator {
	
	private static final String TAG = "ADSWManager";
    private static OblenoManager instance = null;
    /**
     * Cast at construction, so MainApplication.instance must already be a ListenMainApplication
     * when the first instance is made, or a ClassCastException follows.
     */
    private ListenMainApplication app;
	/**
	 * Overwritten by every decorate call and read later by the stream manager listener, so only
	 * the latest callback receives an asynchronously decorated URL.
	 */
	private UrlDecorationCallback urlDecoratedListener;
	/**
	 * Null until initObleNo succeeds; isInitialised is only a null check on this field.
	 */
	private OblenoAdStreamManager adStreamManager = null;
	/**
	 * Tells willStartPlayingUrl which callback method to use; starts as LIVE.
	 */
	private AudioEvent.AudioType currentAudioType = AudioType.LIVE;
	/**
	 * Last URL handed to a callback; getCurrentStreamUrl reports "None" while it is still null.
	 */
	private String currentStreamUrl = null;
	
	public OblenoManager() {
		app = (ListenMainApplication) MainApplication.instance;
	}

	public static OblenoManager getInstance() {

        if (instance == null) {
            instance = new OblenoManager();
        }

        return instance;
    }
	
	@Override
	public AdPlayer.Status status() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public void addListener(AdPlayer.Listener arg0) {
	}

	@Override
	public void clearVideoSurface(Surface arg0) {
	}

	@Override
	public void dequeue(int arg0) {
	}

	@Override
	public void enqueue(String arg0, int arg1) {
	}

	@Override
	public boolean getCacheAssetsHint() {
		return false;
	}

	@Override
	public double getCurrentTime() {
		// Returns wall-clock epoch milliseconds, not a playback position.
		return (double)System.currentTimeMillis();
	}

	@Override
	public Double getDuration() {
		return 0.0;
	}

	@Override
	public boolean getEnqueueEnabledHint() {
		return false;
	}

	@Override
	public List<PlayerCapabilities> getPlayerCapabilities() {
		return null;
	}

	@Override
	public List<PlayerState> getPlayerState() {
		return null;
	}

	@Override
	public float getVolume() {
		return 0;
	}

	@Override
	public boolean isBufferingWhilePaused() {
		return false;
	}

	@Override
	public void load(String arg0) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void play() {
	}

	@Override
	public void removeListener(AdPlayer.Listener arg0) {
	}

	@Override
	public void reset() {
	}

	@Override
	public void seekTo(double arg0) {
	}

	@Override
	public void seekToTrackEnd() {
	}

	@Override
	public void setCacheAssetsHint(boolean arg0) {
	}

	@Override
	public void setEnqueueEnabledHint(boolean arg0) {	
	}

	@Override
	public void setVideoState(AdVideoState arg0) {
	}

	@Override
	public void setVolume(float arg0) {
	}
	
	@Override
	public void setVideoSurface(Surface surface) {
		
	}

	/**
	 * Does nothing if already initialised or if isEnabled is false. GDPR consent is set on the
	 * core manager before OblenoSdk.init. If init or the stream manager constructor throws,
	 * adStreamManager stays null, so a later call tries again.
	 */
	public void initObleNo() {

		if(!isInitialised() && isEnabled()) {

			isInitialised();

			// When Sourcepoint is enabled, any stored consent string counts as granted; otherwise
			// the feed's oblenoGdpr flag decides.
			if(SourcepointManager.getInstance().isEnabled()){
				OblenoCoreManager.INSTANCE.setGdprConsent(SourcepointManager.getInstance().getConsent() != null ? GDPRConsent.GRANTED : GDPRConsent.DENIED);
			} else {
				OblenoCoreManager.INSTANCE.setGdprConsent(isGDPR() ? GDPRConsent.GRANTED : GDPRConsent.DENIED);
			}

			try {
				// isEnabled has already checked that both ids are non-null and non-empty.
				OblenoSdk.init(app, new OblenoSdkConfig(app.initFeed.settingsItem.oblenoInstallId, app.initFeed.settingsItem.oblenoPlayerId));
				AdManagerStreamingSettings.Builder settingsBuilder = new AdManagerStreamingSettings.Builder();
				settingsBuilder.adPlayerInstance(this);
				adStreamManager = new OblenoAdStreamManager(settingsBuilder.build());
				// This listener is the only route by which decorated URLs return; without it,
				// decorate requests made after initialisation would never answer their callbacks.
				adStreamManager.addListener(adStreamManagerListener);
			} catch (Exception e) {
				e.getMessage();
				e.printStackTrace();
			}
		}

		isInitialised();
	}

	public boolean isInitialised() {
		return adStreamManager != null;
	}

	/**
	 * Requires the init feed and non-empty player and install ids. A missing "oblenoEnabled"
	 * config value counts as enabled; any value other than "true" disables it.
	 */
	public boolean isEnabled() {
		// The config lookup runs before the initFeed null check, so globalConfigFeed must be
		// non-null; settingsItem must also be non-null whenever initFeed is.
		String enabled = app.globalConfigFeed.getConfigValue(ApiUrls.appCode,"oblenoEnabled");
		return app.initFeed != null && (enabled == null || enabled.equals("true")) &&
				null != app.initFeed.settingsItem.oblenoPlayerId && !app.initFeed.settingsItem.oblenoPlayerId.isEmpty() &&
				null != app.initFeed.settingsItem.oblenoInstallId && !app.initFeed.settingsItem.oblenoInstallId.isEmpty();
	}

	public boolean isGDPR() {
		// False when the init feed or its settings are missing, so the non-Sourcepoint path then
		// sets consent to DENIED.
		return app.initFeed != null && app.initFeed.settingsItem != null && app.initFeed.settingsItem.oblenoGdpr;
	}

	/**
	 * Only binders that exist at call time are registered; one still null is skipped until this
	 * method runs again.
	 */
	public void setUrlDecorationListener() {
		if(app.streamingBinder != null) {
            app.streamingBinder.eventListener = this;
        }

		if(app.onDemandBinder != null) {
            app.onDemandBinder.sessionCallback = this;
        }

		if(AimChromecast.getInstance() != null) {
            AimChromecast.getInstance().setUrlDecorator(this);
        }
	}

	/**
	 * Reacts only to live audio. The SDK is called only when it is enabled and initialised.
	 */
	@Override
	public void audioEventReceived(AudioEvent event) {
		
		if(event.type == AudioType.LIVE || event.type == AudioType.LIVE_SEEKABLE) {
			switch(event.state) {
			case PAUSED:
				if(isEnabled() && isInitialised()) adStreamManager.pause();
				break;
			case PLAYING:
				if(isEnabled() && isInitialised()) {
					StreamingServiceBinder streamingServiceBinder = app.streamingBinder;
					// A PLAYING event resumes the ad stream only while the streaming binder's
					// keepAlive flag is set.
					if(streamingServiceBinder != null && streamingServiceBinder.keepAlive) {
						adStreamManager.resume();
					}
				}
				break;
			case STOPPED:
				// STOPPED both stops and pauses the stream manager, each call guarded on its own.
				if(isEnabled() && isInitialised()) adStreamManager.stop();
				if(isEnabled() && isInitialised()) adStreamManager.pause();
				break;
			default:
				break;
			}
		} 
	}

	public void stop() {
		// Unlike audioEventReceived, this checks only initialisation, not isEnabled.
		if(isInitialised()) adStreamManager.stop();
	}

	/**
	 * Only willStartPlayingUrl does any work; each other callback has an empty body.
	 */
	private final AdStreamManager.Listener adStreamManagerListener = new AdStreamManager.Listener() {
	    @Override public void willStartPlayingUrl(AdStreamManager adStreamManager, Uri uri) {

	    	Objects.toString(uri);
	    	currentAudioType.name();
			String url = uri.toString();

	    	// Every BMUK_Android in the URL becomes BMUK_AndroidAuto under Android Auto, or
	    	// BMUK_Chromecast while a cast session is connected; Android Auto wins when both hold.
	    	if(app.isAndroidAuto) {
	    		url = url.replace("BMUK_Android", "BMUK_AndroidAuto");
			} else if (AimChromecast.getInstance().isConnected()) {
				url = url.replace("BMUK_Android", "BMUK_Chromecast");
			}

			logStreamUrlParams(url);

			currentStreamUrl = url;

	    	// The callback is whichever one the last decorate call stored, so a decorate call must
	    	// have run before this listener fires.
	    	if(currentAudioType == AudioType.LIVE) {
				urlDecoratedListener.onUrlDecorationFailed(url);
			} else {
				urlDecoratedListener.onUrlDecorated(url);
			}
	    }
	    @Override public void didResumePlayingUrl(AdStreamManager adStreamManager, Uri uri) { }
	    @Override public void didPausePlayingUrl(AdStreamManager adStreamManager, Uri uri) { }
	    @Override public void didFinishPlayingUrl(AdStreamManager adStreamManager, Uri uri) { }
	    @Override public void adBreakStarted(AdStreamManager adStreamManager, AdBaseManager adBaseManager) { }
	    @Override public void adBreakEnded(AdStreamManager adStreamManager, AdBaseManager adBaseManager) { }
	    @Override public void onError(AdStreamManager adStreamManager, Error error) { }
	    @Override public void onDvrMetadataReceived(AdStreamManager adStreamManager, DvrBufferInfo dvrBufferInfo) {  }
	    @Override public void onMetadataChanged(AdStreamManager adStreamManager, MetadataItem metadataItem) { }
	};

	@Override
	public void decorateLiveUrl(String url, UrlDecorationCallback callback) {
		this.urlDecoratedListener = callback;
		currentAudioType = AudioType.LIVE;
		url = cleanUrl(url);

		if(!isInitialised()) {
			try {
				currentStreamUrl = decorateUrlDefault(url);
				callback.onUrlDecorationFailed(currentStreamUrl);
			} catch (Exception e) {
				e.getMessage();
				e.printStackTrace();
			}
		} else {
			try {
				// The consent-tagged URL is built twice, once for logging and once for play.
				logStreamUrlParams(addConsent(url));
				adStreamManager.play(addConsent(url));
			} catch (Exception e) {
				e.getMessage();
				e.printStackTrace();
				// After a play failure, the fallback decorates the cleaned URL without consent and
				// reports it through onUrlDecorationFailed, like the uninitialised path.
				currentStreamUrl = decorateUrlDefault(url);
				callback.onUrlDecorationFailed(currentStreamUrl);
			}
		}
		
	}
	
	@Override
	public void decorateOnDemandUrl(String url, UrlDecorationCallback callback) {
		this.urlDecoratedListener = callback;
		currentAudioType = AudioType.ON_DEMAND;
		// app.currentItem must be an AudibleOnDemandItem, or the cast throws before the callback
		// is reached.
		AudibleOnDemandItem item = (AudibleOnDemandItem)app.currentItem;
		Objects.toString(item);
		// Parameters are appended before cleaning, so a name added twice, such as skey, keeps only
		// its last value.
		url = cleanUrl(decorateOnDemandUrl(url, item));

		if(!isInitialised()) {
			currentStreamUrl = decorateUrlDefault(url);
			callback.onUrlDecorated(currentStreamUrl);
		} else {
			try {
				adStreamManager.play(addConsent(url));
			} catch (Exception e) {
				e.getMessage();
				e.printStackTrace();
				currentStreamUrl = decorateUrlDefault(url);
				callback.onUrlDecorated(currentStreamUrl);
			}
		}
	}

	/**
	 * Appends, in this order: the configured streamParams, an ad flag for premium users when
	 * premiumAdsSetting is NO or for premium box sets, skey and aw_0_1st.skey if absent, then
	 * segment and ad-meta queries, each gated by its own consent. Any exception returns the URL
	 * built up to that point.
	 */
	private String decorateOnDemandUrl(String url, AudibleOnDemandItem item) {
		try {
			url += app.initFeed.settingsItem.streamParams;
			String streamParams = app.initFeed.settingsItem.streamParams;

			if(ApiUrls.premiumAdsSetting.equals("NO") && app.isPremiumUser()) {
				url += "&aw_0_1st.d_a=true";
			} else if(item.isPremiumBoxSet()) {
				url += "&aw_0_1st.d_a=true";
			}

			// Epoch seconds cast to int; for example 1,700,000,000,123 ms becomes 1,700,000,000.
			int skey = (int) (System.currentTimeMillis() / 1000);

			// The check looks for the ampersand-prefixed name, so an skey that is the first
			// parameter (after ?) goes unseen and a second one is appended.
			if(!url.contains("&skey=")) {
				url += ("&skey=" + skey);
			}

			if(!url.contains("&aw_0_1st.skey=")) {
				url += ("&aw_0_1st.skey=" + skey);
			}

			if(WelredorManager.getInstance().isEnabled() && SourcepointManager.getInstance().hasWelredorConsent()) {
				url += WelredorManager.getInstance().getSegmentsParameterEncoded();
			}

			if(SerendipityTracker.getInstance().enabled && SourcepointManager.getInstance().hasNorrilorConsent()) {
				url += SerendipityTracker.getInstance().buildAdMetaQuery();
			}

		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Returns the URL unchanged if it already has aw_0_1st.playerId. Otherwise it appends the
	 * player id (or the literal BMUK_Android) and aw_0_1st.skey in milliseconds, unlike the
	 * seconds used on the on-demand path. A URL with no query gets ? as the separator, any other
	 * gets &. On an exception the input is returned.
	 */
	private String decorateUrlDefault(String url) {
		String originalUrl = url;

		StringBuilder builder = new StringBuilder(url);
    	
    	try {
    		if(!url.contains("aw_0_1st.playerId=")) {

				if(url.contains("?")) {
					builder.append("&");
				} else {
					builder.append("?");
				}

				builder.append("aw_0_1st.playerId=");

				if(app.initFeed.settingsItem.oblenoPlayerId != null) {
					builder.append(app.initFeed.settingsItem.oblenoPlayerId);
				} else {
					builder.append("BMUK_Android");
				}

				builder.append("&");
				builder.append("aw_0_1st.skey=").append(System.currentTimeMillis());
			}

		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
			return originalUrl;
		}

		url = builder.toString();		

		return url;
	}

	private void logStreamUrlParams(String url) {
    	try {
    		// HttpUrl.parse returns null for an unparseable URL; the resulting exception is caught
    		// below, so logging never blocks decoration.
    		HttpUrl newUrl = HttpUrl.Companion.parse(url);
    		String scheme = newUrl.scheme();
    		String path = newUrl.encodedPath();
    		ArrayList<String> arr = new ArrayList<>(newUrl.queryParameterNames());
    		String encodedValue;

    		for(int i = 0; i < arr.size(); i++) {
    			String name = arr.get(i);
    			List<String> values = newUrl.queryParameterValues(name);
    			encodedValue = String.valueOf(values.get(values.size() - 1));
    			encodedValue = Uri.decode(encodedValue);
    			encodedValue = Uri.encode(String.valueOf(encodedValue));
    		}
    		
    		StreamingServiceBinder streamingServiceBinder = app.streamingBinder;
    		if(streamingServiceBinder != null) streamingServiceBinder.getUserAgent();
    		
    		OnDemandServiceBinder onDemandServiceBinder = app.onDemandBinder;
    		if(onDemandServiceBinder != null) onDemandServiceBinder.getUserAgent();
    		
    	} catch (Exception e) {
        	e.getMessage();
    	}
	}
	
	/**
	 * Only the streamUrl and streamTitle keys are read. Nothing is forwarded when the SDK is
	 * disabled or not initialised. Forwarded items are stamped with the current wall-clock time.
	 */
	public void onMetaData(HashMap<String, String> metaData) {
		metaData.toString();

		if(!isEnabled() || !isInitialised()) return;

		ArrayList<MetadataItem> metadata = new ArrayList<MetadataItem>();

		if(metaData.containsKey("streamUrl")) {
			metadata.add(new MetadataItem("url", metaData.get("streamUrl")));	
		}

		if(metaData.containsKey("streamTitle")) {
			metadata.add(new MetadataItem("url", metaData.get("streamTitle")));	
		}

		adStreamManager.onMetadataFromPlayer(metadata, System.currentTimeMillis());
	}

	public String getCurrentStreamUrl() {
		return currentStreamUrl == null ? "None" : currentStreamUrl;
	}


	/**
	 * Appends aw_0_req.userConsentV2 with ? or &, depending on whether a query already exists.
	 * This happens only when the SDK and Sourcepoint are both enabled and a consent string is
	 * stored, and the string is appended without encoding.
	 */
	private String addConsent(String url) {
		if(isEnabled() && SourcepointManager.getInstance().isEnabled()) {
			final String consent = SourcepointManager.getInstance().getConsent();
			if (consent != null) {
				url += ((url.contains("?") ? "&" : "?") + "aw_0_req.userConsentV2=" + consent);
			}
		}
		return url;
	}

	/**
	 * Rebuilds the URL from scheme, host, port and encoded path, then writes each parameter name
	 * once with its last value, decoded and re-encoded by Uri. Example: a=1&a=2&b=x%20y becomes
	 * a=2&b=x%20y. Any exception, including a null from an unparseable URL, returns the input
	 * unchanged.
	 */
	private String cleanUrl(String url) {
		StringBuilder builder = new StringBuilder();
		try {
			HttpUrl httpUrl = HttpUrl.Companion.parse(url);

			builder.append(httpUrl.scheme());
			builder.append("://");
			builder.append(httpUrl.host());
			// The port is written only when it differs from the scheme default: 8080 on http is
			// kept, 443 on https is dropped.
			if(httpUrl.port() != HttpUrl.Companion.defaultPort(httpUrl.scheme())) {
				builder.append(":").append(httpUrl.port());
			}
			builder.append(httpUrl.encodedPath());

			Set<String> queryParams = httpUrl.queryParameterNames();

			ArrayList<String> arr = new ArrayList<>(queryParams);

			String encodedValue;

			for(int i = 0; i < arr.size(); i++) {
				if(i == 0) {
					builder.append("?");
				} else {
					builder.append("&");
				}

				String name = arr.get(i);
				List<String> values = httpUrl.queryParameterValues(name);
				encodedValue = String.valueOf(values.get(values.size() - 1));
				encodedValue = Uri.decode(encodedValue);
				encodedValue = Uri.encode(String.valueOf(encodedValue));
				builder.append(name).append("=").append(encodedValue);
			}

		} catch (Exception ex) {
			ex.getMessage();
			return url;
		}

		return builder.toString();
	}
}

package com.bratebex.listen.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.MainAggregatorActivity;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.AudiblesFeed;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.BlocksFeed;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.Language;
import com.bratebex.listen.model.LanguageStrings;
import com.bratebex.listen.model.LanguagesFeed;
import com.bratebex.listen.model.LogoutFeed;
import com.bratebex.listen.model.NowPlayingFeed;
import com.bratebex.listen.model.NowPlayingItem;
import com.bratebex.listen.model.PremiumInfoFeed;
import com.bratebex.listen.model.PremiumStatusItem;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.SettingsItem;
import com.bratebex.listen.model.ShowsFeed;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.StationListFeed;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.model.UserInfoManager;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.norrilor.serendipity.api.consumption.Consumption;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.controller.activity.AimAdvertActivity;
import com.renvolia.framework.model.okhttp3.AimAdvert;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.StreamingApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import analytics2.AnalyticsTracker;
import analytics2.ApiUrls;
import analytics2.SerendipityTracker;
import app.advert.AdvertPlayer;
import app.advert.ConfigFeed;
import playout.PreferenceStore;

/**
 * The app's Application: on top of the player framework it holds the app's feeds (init, premium
 * info, blocks, shows, station lists, now playing, languages), the login and premium state, the
 * localised strings and the current station and on-demand playlist. Premium state comes from the
 * premium-status feed and the billing answer only.
 */
public abstract class ListenMainApplication extends MainApplication {

    /** Player position given when nothing is known. */
    public static final int ZERO = 0;

    public static ListenMainApplication instance;

    /** Told when the app's start-up data is ready. */
    public interface ReadyListener {
        void onReady();
    }

    public InitFeed initFeed = new InitFeed();
    public ConfigFeed globalConfigFeed;
    public PremiumInfoFeed premiumInfoFeed = new PremiumInfoFeed();
    public BlocksFeed blocksFeed = new BlocksFeed();
    public BlocksFeed appBlocksFeed = new BlocksFeed();
    public ShowsFeed showsFeed = new ShowsFeed();
    public ShowsFeed secondaryShowsFeed = new ShowsFeed();
    public StationListFeed allStationsFeed = new StationListFeed();
    public StationListFeed appStationsFeed = new StationListFeed();
    public StationListFeed currentStationFeed = new StationListFeed();
    public StationListFeed boxSetStationsFeed = new StationListFeed();
    public NowPlayingFeed nowPlayingFeed = new NowPlayingFeed();
    public NowPlayingFeed stoppedNowPlayingFeed = new NowPlayingFeed();
    public LanguagesFeed languagesFeed = new LanguagesFeed();
    public LogoutFeed logoutFeed = new LogoutFeed();
    public UserInfoManager userInfoManager;
    public PreferenceStore locationSettings;

    public Language language;
    public StationItem currentStation;
    public StationItem previousStation;
    public AudibleOnDemandItem currentPlayable;
    public ArrayList<AudibleOnDemandItem> onDemandPlaylist = new ArrayList<>();
    public int playlistIndex = 0;
    public int stationColor = Color.BLACK;
    public StreamingApplication.PlayerState lastPlayerState = StreamingApplication.PlayerState.STOPPED;
    public StreamingApplication.PlayerState onDemandPlayerState = StreamingApplication.PlayerState.STOPPED;
    public boolean appReady = false;
    public boolean connectionRecovering = false;
    public boolean autoplayPending = false;
    public boolean audioPreviewRequested = false;
    public String pendingStreamUrl;
    public String cachedUrl;
    public String deviceId;
    public Class homeClass;
    public Class preferenceClass;
    public Class serviceClass;
    public AudiblesFeed audiblesFeed = new AudiblesFeed();
    public ArrayList<StationListItem> featuredStations = new ArrayList<>();
    public String stationStudioEmail;
    public String stationPlaylistUrl;
    /** While set, the now-playing texts and art are left as they are. */
    public boolean suppressNowPlaying = false;

    private ToneGenerator connectionTone;
    /** From the advert step before a live stream until the stream starts. */
    private boolean advertStep = false;
    /** The live player's last state that the location SDK was told of. */
    private StreamingApplication.PlayerState liveState = StreamingApplication.PlayerState.STOPPED;

    public static ListenMainApplication getInstance() {
        return instance;
    }

    public abstract String getAppId();

    public abstract Class getHomeClass();

    public abstract Class getOnDemandClass();

    public abstract Class getPlayerClass();

    /** The address of the app's config document. */
    public abstract String getBrandCode();

    public abstract Class getSettingsClass();

    public abstract void onAudioPreviewStopped();

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        locationSettings = new PreferenceStore();
        locationSettings.open(this, "locationSettings");
        userInfoManager = UserInfoManager.getUserInfoManager(this);
        deviceId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        ApiUrls.setApp(getAppId(), deviceId);
        homeClass = getHomeClass();
        preferenceClass = getSettingsClass();
        AnalyticsTracker.getInstance().analytics = FirebaseAnalytics.getInstance(this);
        // My list's managers take their server answers from now on (follows, bookmarks, progress)
        SubscriptionsManager.getInstance().init();
        BookmarkManager.getInstance().init();
        ListeningManager.getInstance().init();
    }

    // ---- feeds ----

    /** Loads the init feed for this device's location and stored user. */
    public void startInitFeed(Observer observer) {
        globalConfigFeed = sharedSettings;
        initFeed.stopFeed();
        initFeed.setUpdateInterval(-1);
        initFeed.setMaxLoadErrors(0);
        initFeed.addObserver(observer);
        initFeed.deleteObserver(this);
        initFeed.addObserver(this);
        initFeed.setUrl(ApiUrls.getInitUrl(location, settings.getString("userIdv9")));
        initFeed.startFeed();
        languagesFeed.stopFeed();
        languagesFeed.deleteObserver(this);
        languagesFeed.addObserver(this);
        languagesFeed.setUpdateInterval(-1);
        languagesFeed.setMaxLoadErrors(0);
        languagesFeed.setBackgroundUpdate(true);
        languagesFeed.setUrl(ApiUrls.languagesUrl());
        languagesFeed.startFeed();
    }

    /** The station lists, every station and the app's own, kept up to date from the start. */
    private void startStationFeeds() {
        StationListFeed[] feeds = {allStationsFeed, appStationsFeed};
        String[] urls = {isAggregatorApp() ? ApiUrls.getAggregatorStationsUrl() : ApiUrls.getStationsUrl(), ApiUrls.getStationsUrl()};
        appStationsFeed.deleteObserver(this);
        appStationsFeed.addObserver(this);
        for (int i = 0; i < feeds.length; i++) {
            feeds[i].stopFeed();
            feeds[i].setUpdateInterval(60);
            feeds[i].setMaxLoadErrors(0);
            feeds[i].setBackgroundUpdate(true);
            feeds[i].setUrl(urls[i]);
            feeds[i].startFeed();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == appStationsFeed) {
            updateFeaturedStations();
            return;
        }
        if (observable == initFeed) {
            if (initFeed.settingsItem != null) {
                startStationFeeds();
            }
            return;
        }
        if (observable == languagesFeed) {
            // the texts of the init feed's language, once both feeds have loaded (else the splash sets them when it routes)
            if (initFeed.settingsItem != null && initFeed.settingsItem.appLanguage != null) {
                language = languagesFeed.getLanguage(initFeed.settingsItem.appLanguage);
            }
            return;
        }
        super.update(observable, data);
    }

    /** Loads the premium offer's texts; the listener is told once they have loaded or failed. */
    public void startPremiumInfoFeed(final ReadyListener listener) {
        premiumInfoFeed.stopFeed();
        premiumInfoFeed.deleteObservers();
        premiumInfoFeed.setUpdateInterval(-1);
        premiumInfoFeed.setMaxLoadErrors(0);
        premiumInfoFeed.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                observable.deleteObserver(this);
                listener.onReady();
            }
        });
        premiumInfoFeed.setUrl(ApiUrls.premiumInfoUrl());
        premiumInfoFeed.startFeed();
    }

    public void startBlocksFeed(Observer observer) {
        blocksFeed.stopFeed();
        blocksFeed.setUpdateInterval(600);
        blocksFeed.setMaxLoadErrors(0);
        blocksFeed.addObserver(observer);
        blocksFeed.setUrl(ApiUrls.blocksUrl());
        blocksFeed.startFeed();
    }

    public void startShowsFeed2(Observer observer) {
        showsFeed.stopFeed();
        showsFeed.setUpdateInterval(600);
        showsFeed.setMaxLoadErrors(0);
        showsFeed.setCache(this, true);
        showsFeed.addObserver(observer);
        showsFeed.setUrl(ApiUrls.showsFeedUrl(isPremiumUser()));
        showsFeed.startFeed();
    }

    /** The episodes of the show of the current episode. */
    public void startAudiblesFeed() {
        com.bratebex.listen.model.ShowItem show = currentPlayable != null ? showsFeed.getShowItemByName(currentPlayable.show) : null;
        if (show == null) {
            return;
        }
        audiblesFeed.stopFeed();
        audiblesFeed.setUpdateInterval(-1);
        audiblesFeed.setMaxLoadErrors(0);
        audiblesFeed.setUrl(ApiUrls.audiblesUrl(show));
        audiblesFeed.startFeed();
    }

    /** Now-playing of a station that is not playing, shown in the play bar. */
    public void startNowPlayingStoppedFeed2(String url) {
        stoppedNowPlayingFeed.stopFeed();
        stoppedNowPlayingFeed.setUpdateInterval(30);
        stoppedNowPlayingFeed.setMaxLoadErrors(0);
        stoppedNowPlayingFeed.setUrl(url);
        stoppedNowPlayingFeed.startFeed();
    }

    // ---- login ----

    public void storeAuthorization(long expiry, String token, String warning) {
        if (token == null) {
            return;
        }
        settings.putString("xAuthorization", token);
        settings.putString("xAuthorizationExpiry", String.valueOf(expiry));
        if (warning != null) {
            settings.putString("xAuthorizationWarning", warning);
        }
        settings.commit();
    }

    /** The stored token, or null when none is stored or it has expired. */
    public String getXAuthorization() {
        if (settings == null || !settings.contains("xAuthorization")) {
            return null;
        }
        long expiry = 0;
        try {
            expiry = Long.parseLong(settings.getString("xAuthorizationExpiry"));
        } catch (Exception e) {
            expiry = 0;
        }
        if (expiry > 0 && expiry * 1000 < System.currentTimeMillis()) {
            return null;
        }
        return settings.getString("xAuthorization");
    }

    /** The logged-in user's id ("-1" or null when logged out); ContextWrapper already has getUserId(). */
    public String getAccountUserId() {
        return initFeed.getUserId();
    }

    public boolean isUserLoggedIn() {
        return initFeed.isUserLoggedIn();
    }

    public boolean isAppLoginEnabled() {
        return initFeed.settingsItem.appLoginType != SettingsItem.AppLoginType.DISABLED;
    }

    public boolean isLoginAvailable() {
        return isAppLoginEnabled();
    }

    public boolean isLoginMandatory() {
        return initFeed.settingsItem.appLoginType == SettingsItem.AppLoginType.ENABLED && !initFeed.settingsItem.skipLogin;
    }

    // ---- premium ----

    public boolean isPremiumEnabled() {
        return initFeed.settingsItem.isPremiumEnabled;
    }

    /** Premium by the premium-status feed, or by the billing answer. */
    public boolean isPremiumUser() {
        return isPremiumEnabled() && (initFeed.isUserPremium() || RevenueCatManager.getInstance().isSubscribed());
    }

    public boolean isLapsedPremiumUser() {
        return isPremiumEnabled() && initFeed.isUserPremiumLapsed() && !isPremiumUser();
    }

    /** Not premium and the trial still open, by the premium-status feed. */
    public boolean isUserPremiumInactive() {
        PremiumStatusItem status = initFeed.getUserPremiumStatus();
        return !isPremiumUser() && (status == null || status.isTrial());
    }

    public boolean isPremiumHomeBannerEnabled() {
        return isPremiumEnabled() && !isPremiumUser() && premiumInfoFeed.getPremiumInfoItem() != null;
    }

    // ---- app, brand and station ----

    public boolean isAggregatorApp() {
        return "aggregator".equalsIgnoreCase(initFeed.settingsItem.appType);
    }

    public Class getLaunchActivityClass() {
        return isAggregatorApp() ? MainAggregatorActivity.class : MainActivity.class;
    }

    public boolean isDebugMode() {
        return (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public Class getServiceClass() {
        return serviceClass != null ? serviceClass : streamingServiceClass;
    }

    public void setServiceClass(Class serviceClass) {
        this.serviceClass = serviceClass;
        updateServiceClass(serviceClass);
    }

    public String getBrandName() {
        return initFeed.brandItem.getName();
    }

    public int getBrandColor() {
        return parseColor(initFeed.brandItem.getColor(), Color.BLACK);
    }

    public int getPrimaryColor() {
        return currentStation != null ? parseColor(currentStation.getColor(), getBrandColor()) : getBrandColor();
    }

    public int getStationColor(String stationCode) {
        StationItem station = initFeed.getStation(stationCode);
        return station != null ? parseColor(station.getColor(), getBrandColor()) : getBrandColor();
    }

    public String getStationLogo(String stationCode) {
        StationItem station = initFeed.getStation(stationCode);
        if (station != null) {
            return station.getLogoUrl();
        }
        StationListItem item = allStationsFeed.getStationListItem(stationCode);
        return item != null ? item.stationListenBarLogo : null;
    }

    public StationItem getFirstStation() {
        return initFeed.getStation(0);
    }

    /** The featured stations of the init feed, premium-only ones only for premium users. */
    public ArrayList<StationItem> getFeaturedStations(boolean premium) {
        ArrayList<StationItem> stations = new ArrayList<>();
        for (StationListItem item : getFeaturedStationList()) {
            StationItem station = initFeed.getStation(item.stationCode);
            if (station != null && (premium || !item.isPremium())) {
                stations.add(station);
            }
        }
        return stations;
    }

    /** The featured stations found by the last updateFeaturedStations. */
    public ArrayList<StationListItem> getFeaturedStationList() {
        return featuredStations;
    }

    /** The app's stations of the station list that the init feed marks featured. */
    public void updateFeaturedStations() {
        ArrayList<StationListItem> list = new ArrayList<>();
        for (StationListItem item : appStationsFeed.stations) {
            StationItem station = initFeed.getStation(item.stationCode);
            if (station != null && station.isFeatured()) {
                list.add(item);
            }
        }
        featuredStations = list;
    }

    /** True when the current station is one of this app's own (its now playing comes with the app's station list). */
    public boolean isCurrentStationAppStation() {
        return currentStation != null && appStationsFeed.getStationListItem(currentStation.getId()) != null;
    }

    public boolean canSwitchStation() {
        return initFeed.stationItems.size() > 1;
    }

    /** Takes the colour, studio e-mail and playlist of a station of the station list. */
    public void applyStationTheme(StationListItem item) {
        if (item == null) {
            return;
        }
        stationColor = parseColor(item.stationBrandColour, getPrimaryColor());
        stationStudioEmail = item.stationStudioEmail;
        stationPlaylistUrl = item.stationPlaylistUrl;
    }

    /** applyStationTheme for the current station. */
    public void refreshStationTheme() {
        if (currentStation != null) {
            StationListItem item = allStationsFeed.getStationListItem(currentStation.getId());
            if (item != null) {
                applyStationTheme(item);
            } else {
                stationColor = getPrimaryColor();
            }
        }
    }

    public int getStationColorInt() {
        return stationColor;
    }

    /** The brand colour at half opacity. */
    public int getBrandColorTranslucent() {
        return (getBrandColor() & 0x00FFFFFF) | 0x80000000;
    }

    public int getBackgroundColor() {
        return getBrandColor();
    }

    public String getStationHeaderLogo(String stationCode) {
        StationItem station = initFeed.getStation(stationCode);
        return station != null ? station.getHeaderLogoUrl() : null;
    }

    public String getWhiteLogoUrl() {
        return initFeed.brandItem.getWhiteLogoImageUrl();
    }

    public String getSplashLogoUrl() {
        return initFeed.brandItem.getSplashLogoImageUrl();
    }

    public String getTermsUrl() {
        return currentStation != null && currentStation.getTermsUrl() != null ? currentStation.getTermsUrl() : initFeed.brandItem.getTermsUrl();
    }

    public String getPrivacyUrl() {
        return currentStation != null && currentStation.getPrivacyUrl() != null ? currentStation.getPrivacyUrl() : initFeed.brandItem.getPrivacyUrl();
    }

    /** True when the app's config section has nielsenEnabled="true". */
    public boolean isNielsenEnabled() {
        return globalConfigFeed != null && "true".equalsIgnoreCase(globalConfigFeed.getConfigValue(ApiUrls.appCode, "nielsenEnabled"));
    }

    /** The text that tells a logged-out user how long the audio preview is. */
    public String getAudioPreviewText() {
        return initFeed.settingsItem.audioPreviewExpiryText;
    }

    public String getDisplayStationName() {
        return currentStation != null ? currentStation.getName() : getBrandName();
    }

    public NowPlayingItem getCurrentNowPlaying() {
        return currentStation != null ? allStationsFeed.getNowPlayingItem(currentStation.getId()) : null;
    }

    public String getDfpAndroidId() {
        return initFeed.adCallItem.appAndroidInterstitialAdId;
    }

    public boolean hasDfpAndroidId() {
        return getDfpAndroidId() != null && getDfpAndroidId().length() > 0;
    }

    // ---- on-demand ----

    public void setOnDemandPlaylist(ArrayList<AudibleOnDemandItem> playlist, int index) {
        if (playlist != onDemandPlaylist) {
            onDemandPlaylist.clear();
            onDemandPlaylist.addAll(playlist);
        }
        playlistIndex = index;
        if (index >= 0 && index < onDemandPlaylist.size()) {
            currentPlayable = onDemandPlaylist.get(index);
            settings.putString("lastPlayedOd", currentPlayable.id);
            settings.commit();
            playOnDemand(currentPlayable);
        }
    }

    /**
     * A live stream starts. First the advert player picks an advert from the loader's units, and it
     * starts the stream itself (playOverrideFile, an audio advert as the stream's pre-roll, or
     * onAdvertHandled); then the audience SDK tracks the station's play.
     */
    @Override
    public void sendStreamStart() {
        if (!advertStep && currentStream != null && advertLoader != null && advertLoader.adUnitsJson != null && AdvertPlayer.current != null) {
            advertStep = true;
            advertLoader.addObserver(AdvertPlayer.current);
            AdvertPlayer.current.update(advertLoader, advertLoader.adUnitsJson);
            return;
        }
        advertStep = false;
        if (currentStation != null) {
            WelredorManager.getInstance().trackStationPlay(allStationsFeed.getStationListItem(currentStation.getId()));
        }
        super.sendStreamStart();
    }

    /**
     * The advert step has ended. When it started no stream, the advert is an image or a video: its
     * screen shows it for its display time while the stream starts.
     */
    @Override
    public void onAdvertHandled() {
        super.onAdvertHandled();
        if (advertStep) {
            AimAdvert advert = AdvertPlayer.current.currentAdvert;
            if (advert != null && (advert.imageUrl != null || advert.videoUrl != null)) {
                startActivity(new Intent(this, AimAdvertActivity.class).putExtra("ad", advert).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            sendStreamStart();
        }
    }

    /**
     * The live player's events: next and previous (media buttons, the media session) move through the stations, with
     * premium on only for a premium listener as on Now playing (no screen here to offer premium on); the
     * location SDK counts a station's listening from playing to stopped. An episode's events go to the listening
     * progress (continue listening).
     */
    @Override
    public void audioEventReceived(AudioEvent event) {
        ListeningManager.getInstance().audioEventReceived(event);
        boolean movesStation = event.type != AudioEvent.AudioType.ON_DEMAND && (!isPremiumEnabled() || isPremiumUser());
        if (movesStation && event.state == StreamingApplication.PlayerState.NEXT) {
            StationManager.getInstance().next();
        } else if (movesStation && event.state == StreamingApplication.PlayerState.PREVIOUS) {
            StationManager.getInstance().previous();
        }
        if (currentStation != null && event.type != AudioEvent.AudioType.ON_DEMAND && (event.state == StreamingApplication.PlayerState.PLAYING) != (liveState == StreamingApplication.PlayerState.PLAYING)
                && (event.state == StreamingApplication.PlayerState.PLAYING || event.state == StreamingApplication.PlayerState.STOPPED)) {
            SerendipityTracker.getInstance().trackConsumption(event.state == StreamingApplication.PlayerState.PLAYING ? Consumption.Action.PLAY : Consumption.Action.STOP,
                    "station", currentStation.getId(), currentStation.getName(), 0, 0);
            liveState = event.state;
        }
    }

    /** An episode starts: the audience SDK tracks its play. */
    @Override
    public void playOnDemand(OnDemandItem item) {
        if (item instanceof AudibleOnDemandItem) {
            WelredorManager.getInstance().trackOnDemandPlay((AudibleOnDemandItem) item);
        }
        super.playOnDemand(item);
    }

    /** Plays one episode on its own. */
    public void playAudibleOnDemand(AudibleOnDemandItem item) {
        onDemandPlaylist.clear();
        onDemandPlaylist.add(item);
        setOnDemandPlaylist(onDemandPlaylist, 0);
    }

    /** Plays one episode as the show page does: what plays stops, and the episode resumes 15 s before its saved position. */
    public void playAudible(AudibleItem audible) {
        if (isStreamingPlaying()) {
            stopPlayer();
        }
        stopPlayback();
        AudibleOnDemandItem item = audible.toAudibleOnDemandItem();
        playAudibleOnDemand(item);
        OnDemandInfo info = findOnDemandInfo(item.id);
        resumeAt(info != null && info.position > 15000 && info.position <= info.duration - 15000 ? info.position - 15000 : 0);
    }

    /** The episode played last, as the listening history has it, or null. */
    public AudibleOnDemandItem retrieveLastPlayedOnDemand() {
        if (!settings.contains("lastPlayedOd")) {
            return null;
        }
        return ListeningManager.getInstance().getAudible(settings.getString("lastPlayedOd"));
    }

    /** Stops the player, remembering that it was paused rather than stopped. */
    public void pausePlayer() {
        stopPlayer();
        lastPlayerState = StreamingApplication.PlayerState.PAUSED;
    }

    public void togglePause() {
        if (isStreamingPlaying() || isOnDemandPlaying()) {
            pausePlayer();
        } else {
            resumePlayback();
        }
    }

    /** Refreshes the now playing of the current station. */
    public void updateNowPlayingInfo() {
        if (currentStation != null && !isCurrentStationAppStation()) {
            startNowPlayingStoppedFeed2(ApiUrls.getStationUrl(currentStation));
        }
    }

    /** Shares a text through the apps that take one. */
    public void share(Activity activity, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    /** Opens this app's page of the store. */
    public void openStoreListing(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public boolean isCurrentItem(OnDemandItem item) {
        return item != null && currentItem != null && item.id != null && item.id.equals(currentItem.id);
    }

    public boolean isPlayingOnDemand(OnDemandItem item) {
        return isCurrentItem(item) && isOnDemandPlaying();
    }

    public boolean isPlayingAudible(AudibleItem audible) {
        return audible != null && isPlayingOnDemand(audible.toAudibleOnDemandItem());
    }

    /** True while a stream or an episode plays. */
    public boolean isPlaying() {
        return isStreamingPlaying() || isOnDemandPlaying();
    }

    public boolean isPlayerActive() {
        return isStreamingPlaying() || isOnDemandPlaying() || lastPlayerState == StreamingApplication.PlayerState.PAUSED;
    }

    /** Makes the episode the current on-demand item, to be played from where it was left. */
    public void prepareAudibleStartPosition(AudibleItem audible) {
        prepareAudibleStartPosition(audible.toAudibleOnDemandItem());
    }

    public void prepareAudibleStartPosition(AudibleOnDemandItem item) {
        currentItem = item;
        currentPlayable = item;
    }

    public void stopAudioPlayback() {
        if (isStreamingPlaying() || isOnDemandPlaying()) {
            stopPlayer();
            stopPlayback();
        }
    }

    public void releaseAudioSession() {
        stopAudioPlayback();
        currentItem = null;
        currentPlayable = null;
    }

    public void resetPlayerState() {
        lastPlayerState = StreamingApplication.PlayerState.STOPPED;
        onDemandPlayerState = StreamingApplication.PlayerState.STOPPED;
    }

    public boolean shouldShowAudioPreview() {
        return initFeed.settingsItem.audioPreviewLength > 0;
    }

    // ---- sounds and accessibility ----

    public void playConnectionErrorSound() {
        if (connectionTone == null) {
            connectionTone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
        }
        connectionTone.startTone(ToneGenerator.TONE_PROP_NACK, 1000);
    }

    public void stopConnectionSound() {
        if (connectionTone != null) {
            connectionTone.stopTone();
        }
    }

    public void announceAccessibility(String text) {
        AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager != null && manager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(text);
            manager.sendAccessibilityEvent(event);
        }
    }

    // ---- localised strings ----

    /**
     * The text of the current language under key; without one (no language feed loaded, as with
     * no network), the app's own string of that name; else "".
     */
    public String getLocalizedString(String key) {
        if (language != null && language.strings != null && key != null) {
            try {
                Field field = LanguageStrings.class.getField(key);
                Object value = field.get(language.strings);
                if (value != null) {
                    return (String) value;
                }
            } catch (Exception e) {
                // no such key
            }
        }
        int id = key != null ? getResources().getIdentifier(key, "string", getPackageName()) : 0;
        return id != 0 ? getString(id) : "";
    }

    /** The text under key followed by the text under suffixKey. */
    public String getLocalizedPair(String key, String suffixKey) {
        return getLocalizedString(key) + " " + getLocalizedString(suffixKey);
    }

    private static int parseColor(String color, int fallback) {
        if (color == null || color.length() == 0) {
            return fallback;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}

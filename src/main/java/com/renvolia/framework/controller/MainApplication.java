/*
 * Keeps one process-wide application object that runs live-stream and on-demand playback through
 * two bound local services or a Cast session, and also handles startup, crash capture, adverts and
 * analytics events. onCreate publishes the static instance, opens preferences and installs a crash
 * handler; startServices then starts and binds both services, builds the feeds, arms a 60-second
 * timeout and launches AppInitThread, and notifyInitStatus ends that phase by informing the
 * listener once. Most playback methods first ask AimChromecast whether a Cast session is connected
 * and route the call to Cast if so, or to the streaming or on-demand binder otherwise. update()
 * reacts to Cast connection changes by moving active playback onto Cast. Stream and podcast start
 * and stop events are written as small XML fragments and appended to the analytics uploader's
 * buffer, and the stop events measure their duration from a timestamp the start path saved.
 */
package com.renvolia.framework.controller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Xml;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import adsession.AdSessionHolder;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import analytics.AnalyticsManager;
import analytics.EventUploader;

import app.advert.AdvertLoader;
import app.advert.AdvertPlayer;
import app.advert.ConfigFeed;
import app.advert.ConfigManager;
import app.advert.EpgPlayoutScheduler;
import app.advert.Feed;

import castplayer.CastPlayer;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.analytics.AudioMode;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.OnDemandServiceBinder;
import com.renvolia.framework.player.PlayerStateMonitor;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.StreamingServiceBinder;


import notification.NotificationController;

import okhttp3.Authenticator;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import progress.ProgressTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okio.ByteString;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

import playout.HostSelector;
import playout.PreferenceStore;
import playout.TrackInfo;

import util.InstallationId;
import util.MediaSessionController;
import util.NetworkUtils;

import uk.co.freeradio.R;

public class MainApplication extends StreamingApplication implements Observer, LifecycleObserver {

    /**
     * Set at the start of onCreate; code that reads it before then sees null.
     */
    public static MainApplication instance;
    /**
     * Extra JSON sent with every Cast load and request-complete call in this class; it starts
     * empty and nothing here adds to it.
     */
    public JSONObject customData = new JSONObject();
    /**
     * Each entry is copied into the Cast MediaMetadata in sendStreamStart after the title and
     * subtitle, so an entry under one of those two keys replaces them.
     */
    public HashMap<String, String> metadata = new HashMap<>();
    /**
     * Amount of playback wound back when on-demand audio moves to Cast, in the same units as
     * OnDemandInfo.position. A saved position of 40000 resumes at 25000; a position of 15000 or
     * less resumes at 0.
     */
    public int resumeOffsetThreshold = 15000;

    {
        // Instance initializer: runs on every construction, before the constructor body and so
        // before onCreate.
        new AdSessionHolder(3);
    }

    /**
     * Item last passed to playOnDemand; the resume, replay, stop and Cast hand-over code all read
     * it and skip their work while it is null.
     */
    public OnDemandItem currentItem;
    /**
     * Stream last passed to playStreamInfo; sendStreamStart and sendStreamStop do nothing for the
     * local player while it is null.
     */
    public TrackInfo currentStream;
    /**
     * Class handed to the services, the notification builder and Cast whenever they are started;
     * it is not set here, so it must be assigned before playback begins.
     */
    public Class playerClass;
    public Location location;
    /**
     * Created with the no-argument constructor, so it runs tasks on the looper of the thread that
     * constructs the application; the init timeout and both schedulers post through it.
     */
    public Handler handler = new Handler();

    public AnalyticsManager analytics;
    public PreferenceStore settings;
    public ConfigFeed sharedSettings;
    public AdvertLoader advertLoader;
    /**
     * Both schedulers are created again on each startServices call and are stopped, and their
     * observers removed, in cleanUp.
     */
    public EpgPlayoutScheduler firstFeed;
    public EpgPlayoutScheduler secondFeed;
    /**
     * One-shot receiver of the startup outcome: notifyInitStatus calls it and then clears it, so
     * each startServices call yields at most one status.
     */
    public InitListener initListener;
    public AudioManager audioManager;

    public String chromecastAppId;
    /**
     * When true, startServices schedules the progress timer and sets
     * StreamingServiceBinder.sAutoResume and AimChromecastService.persistentStop; the playback
     * paths also pass it to the services and Cast.
     */
    public boolean autoPlay;
    /**
     * Cancelled and replaced on every startServices call and cancelled in cleanUp, so at most one
     * timer from this class runs at a time.
     */
    public Timer progressTimer;
    public ProgressTask progressTask;

    /**
     * Filled by fetchAdvertisingId; initAdverts fills the #AAID# placeholders only when it is
     * non-null.
     */
    public AdvertisingIdClient.Info adInfo;

    public boolean isStarted = false;
    /**
     * True from startServices until notifyInitStatus runs, whether that is a real status or the
     * timeout.
     */
    public boolean initInProgress = false;

    /**
     * Bundled advert data, used by initAdverts when advert preloading is on but the network load
     * returns false.
     */
    public int advertsResId = R.raw.aim_adverts;
    public String configLocation = null;
    /**
     * configType and configLocation change together in setConfigLocation2; -1 and null mean no
     * location has been set.
     */
    public int configType = -1;
    public String sharedSettingsUrl = "http://apps1.config-host.example/startup/app/shared_settings_android.json.enc";
    public int sharedSettingsResId = R.raw.shared_settings_android_enc;

    /**
     * Handler that was installed before onCreate replaced it; handleUncaughtException passes every
     * crash on to it after saving the report.
     */
    public static Thread.UncaughtExceptionHandler defaultExceptionHandler;
    public boolean settingsEnabled = true;
    /**
     * Posted with a 60-second delay by startServices; if notifyInitStatus has not run by then, it
     * reports STATUS_TIMEOUT. notifyInitStatus removes it, so a real status that arrives in time
     * stops the timeout.
     */
    public Runnable initTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            notifyInitStatus(InitStatus.STATUS_TIMEOUT);
        }
    };
    /**
     * Checked before the TV resource when the audio mode is chosen, so Android Auto wins on a
     * device that is also flagged as TV.
     */
    public boolean isAndroidAuto = false;


    /**
     * Despite its name, this is stamped when the app becomes visible; backgroundSeconds is the
     * whole seconds from that point until it is hidden. Hidden 150500 ms after being shown gives
     * 150.
     */
    public long backgroundStartTime = 0;
    public int backgroundSeconds = 0;

    /**
     * Outcomes passed to InitListener. Within this class only the timeout runnable reports one,
     * STATUS_TIMEOUT.
     */
    public enum InitStatus {
        STATUS_NO_NETWORK,
        STATUS_NO_STATIONS,
        STATUS_NO_CONFIG,
        STATUS_OTA_UPDATE_AVAILABLE,
        STATUS_FORCE_UPDATE,
        STATUS_DISABLED,
        STATUS_INITIALISED,
        STATUS_TIMEOUT,
        STATUS_UNEXPECTED_ERROR
    }

    public interface InitListener {
        void onInitStatus(InitStatus status);
    }

    /**
     * Registered on entering the foreground and unregistered on leaving it, together with the
     * screen-off receiver.
     */
    public AppComponentCallbacks componentCallbacks = new AppComponentCallbacks();
    /**
     * ON_START events minus ON_STOP events, never allowed below zero; the change from 0 to 1 marks
     * the app as visible.
     */
    public int activityCount = 0;
    /**
     * Static edge flag: the visibility handler acts only when this differs from the new state,
     * which keeps receivers and callbacks from being registered twice.
     */
    public static boolean inForeground = false;

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and must not be called on the main thread.
     * Any failure is swallowed and leaves app.adInfo unchanged.
     */
    public static void fetchAdvertisingId(MainApplication app) {
        AppLog.debug("setAndroidAdvertisingId()");
        try {
            app.adInfo = AdvertisingIdClient.getAdvertisingIdInfo(app.self);
            AppLog.debug("AndroidAdvertisingId: " + app.adInfo.getId());
            AppLog.debug("LimitAdTrackingEnabled: " + app.adInfo.isLimitAdTrackingEnabled());
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds on the shared Feed client and sets 5-second connect, read and write timeouts. The
     * authenticator is added only when both credentials are non-null at build time; it reads them
     * again from ConfigManager on each challenge.
     */
    public static OkHttpClient createHttpClient() {
        ConfigManager configManager = ConfigManager.getInstance();
        OkHttpClient.Builder builder = Feed.getOkHttpClient().newBuilder();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(5L, unit);
        builder.readTimeout(5L, unit);
        builder.writeTimeout(5L, unit);
        if (configManager.getConfigUserName() != null && configManager.getConfigPassword() != null) {
            // Adds basic authentication with the configured credentials
            builder.authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    ConfigManager configManager = ConfigManager.getInstance();
                    String userName = configManager.getConfigUserName();
                    String password = configManager.getConfigPassword();
                    // Characters that ISO-8859-1 cannot represent become '?' in the encoded bytes.
                    Charset charset = StandardCharsets.ISO_8859_1;
                    StringBuilder sb = new StringBuilder();
                    sb.append(userName);
                    sb.append(':');
                    sb.append(password);
                    String stringBuilderSb = sb.toString();
                    byte[] bytes = stringBuilderSb.getBytes(charset);
                    String basic = "Basic " + new ByteString(bytes).base64();
                    Request request = response.request();
                    Request.Builder requestBuilder = request.newBuilder();
                    requestBuilder.header("Authorization", basic);
                    return requestBuilder.build();

                }
            });
        }
        return builder.build();
    }

    /**
     * Order matters here. instance is set first so static lookups work, settings is opened before
     * the crash handler that writes to it, and super.onCreate runs last, once these fields are in
     * place.
     */
    @Override
    public void onCreate() {

        instance = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        settings = new PreferenceStore();
        try {
            // A missing app-name string is caught, so settings stays non-null even though it was
            // never opened.
            settings.open(getApplicationContext(), getString(R.string.app_name));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // Saved before replacing so that crashes can still reach the platform's handler.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });

        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        super.onCreate();
    }

    /**
     * Saves at most one stack trace at a time, cut to 10240 characters, with its time in whole
     * Unix seconds as an int. It opens a fresh preference store if the crash came before onCreate
     * assigned one. Failures while saving are only logged, and the crash is then handed to the
     * saved default handler.
     */
    private void handleUncaughtException(Thread thread, Throwable e) {
        AppLog.error("handleUncaughtException (" + e.getMessage() + ")");
        try {
            if (settings == null) {
                settings = new PreferenceStore();
                settings.open(getApplicationContext(), null);
            }
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            String stackTrace = stringWriter.toString();
            if (stackTrace != null) {
                // While an earlier report is still stored, a new crash is neither written nor
                // tracked; a 15000-character trace would keep its first 10240 characters.
                if (!settings.contains("CrashReportStackTrace")) {
                    if (stackTrace.length() > 10240) {
                        stackTrace = stackTrace.substring(0, 10240);
                    }
                    settings.putString("CrashReportStackTrace", stackTrace);
                    settings.putString("CrashReportTime", String.valueOf((int) (new Date().getTime() / 1000)));
                    settings.commit();

                    EventUploader uploader = analytics.uploader;
                    if (uploader != null) uploader.trackCrash(e.getMessage());
                }
            }
        } catch (Exception ex) {
            AppLog.error("Exception (" + ex.getMessage() + ")");
        }
        // Runs after the try block whatever its outcome, so the platform's normal crash handling
        // still happens.
        defaultExceptionHandler.uncaughtException(thread, e);
    }

    /**
     * Posts the stored report as a form to the misc/aimCrashReportUrl shared setting and only logs
     * if that setting is absent. execute() is synchronous, so this must run off the main thread;
     * all errors are logged and never rethrown.
     */
    public final void sendCrashReport(String stackTrace, String time) {
        try {
            AppLog.error("sendCrashReport ()");
            int versionCode = 0;
            // Truncated again because the caller may pass a trace that did not come from the crash
            // handler.
            if (stackTrace.length() > 10240) {
                stackTrace = stackTrace.substring(0, 10240);
            }
            AppLog.error(stackTrace);
            String aimCrashReportUrl = sharedSettings.getConfigValue("misc", "aimCrashReportUrl");
            if (aimCrashReportUrl != null) {
                try {
                    FormBody.Builder form = new FormBody.Builder();
                    form.add("PACKAGE_NAME", getPackageName());
                    form.add("PHONE_MODEL", Build.MODEL);
                    form.add("MANUFACTURER", Build.MANUFACTURER);
                    form.add("TIME", time);
                    form.add("BUILD", "");
                    form.add("STACK_TRACE", stackTrace);
                    form.add("ANDROID_VERSION", NetworkUtils.getAndroidVersion());
                    form.add("APP_VERSION_NAME", NetworkUtils.getAppVersionName(getApplicationContext(), getClass()));
                    Context applicationContext = getApplicationContext();
                    Class appClass = getClass();
                    try {
                        ComponentName name = new ComponentName(applicationContext, appClass);
                        // Version code comes from the package of a component named after this
                        // class; on NameNotFoundException it stays 0.
                        versionCode = applicationContext.getPackageManager().getPackageInfo(name.getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        // version code stays 0
                    }
                    form.add("APP_VERSION_CODE", String.valueOf(versionCode));
                    form.add("INSTALLATION_ID", InstallationId.getInstallationId(this));
                    FormBody formBody = form.build();

                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(aimCrashReportUrl);
                    requestBuilder.post(formBody);
                    Request request = requestBuilder.build();

                    // The body is closed to release the connection; the response content is not
                    // read.
                    createHttpClient().newCall(request).execute().body().close();
                } catch (Exception e) {
                    AppLog.error("Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                AppLog.error("aimCrashReportUrl not defined");
            }
        } catch (Exception e) {
            AppLog.error(e, new StringBuilder("Exception: "));
        }
    }

    /**
     * Does nothing until shared settings exist, and acts only when app/chromecastEnabled equals
     * "true" in any case. Without an application id setting, chromecastAppId keeps its earlier
     * value. Registering as an observer is what routes Cast connection changes into update().
     */
    public void initChromecast() {
        if (sharedSettings == null) return;
        if (sharedSettings.hasConfigValue("app", "chromecastEnabled")
                && sharedSettings.getConfigValue("app", "chromecastEnabled").equalsIgnoreCase("true")) {
            if (sharedSettings.hasConfigValue("app", "chromecastApplicationId")) {
                chromecastAppId = sharedSettings.getConfigValue("app", "chromecastApplicationId");
            }
            if (sharedSettings.hasConfigValue("app", "chromecastVersion")) {
                String chromecastVersion = sharedSettings.getConfigValue("app", "chromecastVersion");
                // Only an exact "v3" switches the Cast version; any other value leaves
                // AimChromecast.castVersion as it was.
                if (chromecastVersion != null && chromecastVersion.equals("v3")) {
                    AimChromecast.castVersion = AimChromecast.CastVersionType.V3;
                }
            }
            AimChromecast.getInstance().initialize(this, chromecastAppId);
            AimChromecast.getInstance().addObserver(this);
        }
    }

    /**
     * Shuts down the streaming binder before unbinding it, and nulls each binder so a second call
     * skips the unbind. Analytics stop tracking is best-effort. The Cast instance is released
     * whether or not it is connected, and isStarted is cleared last.
     */
    public void cleanUp() {
        AppLog.error("clean ()");
        if (streamingBinder != null) {
            streamingBinder.shutdown();
            streamingBinder = null;
            unbindService(streamingConnection);
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (analytics != null) {
            if (analytics.configured) {
                try {
                    if (analytics.enabled) analytics.uploader.trackAppStop();
                } catch (Exception ignored) {
                }
            }
        }
        // The monitor is detached from this observer before it is stopped.
        if (playbackHelper != null) {
            playbackHelper.deleteObserver(this);
            playbackHelper.stop();
        }
        if (firstFeed != null) {
            firstFeed.deleteObservers();
            firstFeed.stopFeed();
        }
        if (secondFeed != null) {
            secondFeed.deleteObservers();
            secondFeed.stopFeed();
        }
        AimChromecast.getInstance().release();
        if (onDemandBinder != null) {
            onDemandBinder.onPlay();
            onDemandBinder = null;
            unbindService(onDemandConnection);
        }
        isStarted = false;
    }

    /**
     * Same effect as cleanUp, with an extra log line.
     */
    public final void exit() {
        AppLog.error("exit ()");
        cleanUp();
    }

    /**
     * Cast position when a session is connected, otherwise the on-demand binder's position, or 0
     * when neither is available.
     */
    public final int getCurrentPosition() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().getPosition();
        }
        if (onDemandBinder != null) {
            return onDemandBinder.getPosition();
        }
        return 0;
    }

    /**
     * Same routing as getCurrentPosition: Cast, then the on-demand binder, then 0.
     */
    public final int getDuration() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().getDuration(); // Get duration
        }
        if (onDemandBinder != null) {
            return onDemandBinder.getDuration(); //Duration
        }
        return 0;
    }

    public final int getBufferPosition() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().getDuration();
        }
        if (onDemandBinder != null) {
            return onDemandBinder.getPosition();
        }
        return 0;
    }

    public final void skipBack() {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().resetPlayer();
        } else {
            OnDemandServiceBinder binder = self.onDemandBinder;
            if (binder != null) {
                binder.cancelNotification();
            }
        }
    }

    public final void skipForward() {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().reset();
        } else {
            StreamingServiceBinder binder = self.streamingBinder;
            if (binder != null) {
                binder.cancelNotification();
            }
        }
    }

    /**
     * Creates a new AdvertLoader and shares it with the AdvertPlayer.current singleton, creating
     * that singleton if needed. It then fills the placeholders in the ads/aimAdvertsUrl template
     * and, when preloading is on, loads adverts at once. sharedSettings must be non-null, and
     * player.app must be set whenever the URL setting exists.
     */
    public final void initAdverts(ConfigManager configManager) {
        Context context = getApplicationContext();
        final AdvertLoader loader = new AdvertLoader();
        loader.displayStore.open(context, "AimAdvertSettings");
        advertLoader = loader;
        loader.setHTTPAuthorization(configManager.getConfigUserName(), configManager.getConfigPassword());

        if (AdvertPlayer.current == null) {
            AdvertPlayer.current = new AdvertPlayer();
        }
        final AdvertPlayer player = AdvertPlayer.current;
        player.loader = advertLoader;

        String aimAdvertsUrl = sharedSettings.getConfigValue("ads", "aimAdvertsUrl");
        if (aimAdvertsUrl != null) {
            // Replace COUNTRY variable in the url
            String countryCode = Locale.getDefault().getCountry();
            TelephonyManager manager = (TelephonyManager) player.app.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                String simCountry = manager.getSimCountryIso();
                if (simCountry == null || simCountry.length() != 2) {
                    String networkCountry = manager.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) {
                        countryCode = networkCountry;
                    }
                } else {
                    countryCode = simCountry;
                }
            }
            // #BUNDLE_ID# becomes the package name of player.app.
            aimAdvertsUrl = (aimAdvertsUrl.replace("#COUNTRY#", countryCode.toLowerCase())).replace("#BUNDLE_ID#", player.app.getPackageName());
            AdvertisingIdClient.Info adInfo = player.app.adInfo;
            // Without an advertising id, the #AAID# and #AAID_LIMIT_TRACKING# placeholders stay in
            // the URL unchanged.
            if (adInfo != null) {
                aimAdvertsUrl = (aimAdvertsUrl.replace("#AAID#", adInfo.getId())).replace("#AAID_LIMIT_TRACKING#", String.valueOf(adInfo.isLimitAdTrackingEnabled()));
            }

            if (player.loader != null) player.loader.setUrl(aimAdvertsUrl);
            // Check if we should be pre-loading or not
            if (sharedSettings.hasConfigValue("ads", "aimAdvertsPreLoad") && sharedSettings.getConfigValue("ads", "aimAdvertsPreLoad").equalsIgnoreCase("true")) {
                Context applicationContext = getApplicationContext();
                // Reads back the URL just set on the shared loader; it is null if the player has
                // no loader.
                String url = player.loader != null ? player.loader.getUrl() : null;
                int resId = advertsResId;
                advertLoader.displayStore.open(applicationContext, "AimAdvertSettings");
                advertLoader.context = applicationContext;
                advertLoader.resourceId = resId;
                advertLoader.setUpdateInterval(-1);
                advertLoader.setMaxLoadErrors(0);
                advertLoader.setCache(applicationContext, true);
                advertLoader.setHostType("advertHost");
                advertLoader.setUrl(url);
                // When the network load returns false, adverts come from the bundled advertsResId
                // resource instead.
                if (!advertLoader.load()) {
                    advertLoader.loadFromResourceSingleThread(applicationContext, resId);
                }
            } else {
                Context applicationContext = getApplicationContext();
                advertLoader.displayStore.open(applicationContext, "AimAdvertSettings");
                advertLoader.context = applicationContext;
                advertLoader.setUpdateInterval(-1);
                advertLoader.setMaxLoadErrors(0);
                advertLoader.setCache(applicationContext, true);
                advertLoader.setHostType("advertHost");
            }
        } else {
            // When there is no advert URL setting, the loader gets the same configuration as the
            // no-preload branch, with no URL.
            Context applicationContext = getApplicationContext();
            advertLoader.displayStore.open(applicationContext, "AimAdvertSettings");
            advertLoader.context = applicationContext;
            advertLoader.setUpdateInterval(-1);
            advertLoader.setMaxLoadErrors(0);
            advertLoader.setCache(applicationContext, true);
            advertLoader.setHostType("advertHost");
        }
    }

    /**
     * Each call resets the progress timer, starts and binds both services, and creates a new
     * player monitor and new schedulers. It re-arms the 60-second init timeout, seeds the host
     * list on first run and starts AppInitThread. The listener is stored for notifyInitStatus.
     */
    public final void startServices(InitListener listener) {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (autoPlay) {
            progressTask = new ProgressTask(this);
            progressTimer = new Timer();
            // With autoPlay on, ProgressTask runs every 500 ms, starting 500 ms from now.
            progressTimer.schedule(progressTask, 500, 500);
        }
        initInProgress = true;
        try {
            AppLog.debug("Widget :- startService(streamingServiceIntent)");
            Intent streamingServiceIntent = new Intent(this, streamingServiceClass);
            // The service is started before it is bound, so it keeps running after an unbind.
            // Binding is skipped while a binder is already held, which avoids a second connection.
            startService(streamingServiceIntent);
            if (streamingBinder == null) {
                AppLog.debug("Widget :- bindService(streamingServiceIntent, serviceConnection, BIND_AUTO_CREATE)");
                getApplicationContext().bindService(streamingServiceIntent, streamingConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        try {
            AppLog.debug("Widget :- startService(onDemandServiceIntent)");
            Intent onDemandServiceIntent = new Intent(this, onDemandServiceClass);
            startService(onDemandServiceIntent);
            if (onDemandBinder == null) {
                AppLog.debug("Widget :- bindService(onDemandServiceIntent, onDemandServiceConnection, BIND_AUTO_CREATE)");
                getApplicationContext().bindService(onDemandServiceIntent, onDemandConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        playbackHelper = new PlayerStateMonitor(this);
        initListener = listener;

        StreamingServiceBinder.sAutoResume = autoPlay;
        OkHttpClient logger = OnDemandServiceBinder.httpClient;
        AimChromecastService.persistentStop = autoPlay;

        firstFeed = new EpgPlayoutScheduler(handler);
        secondFeed = new EpgPlayoutScheduler(handler);
        handler.removeCallbacks(initTimeoutRunnable);
        // Removed before posting so that repeated startServices calls leave only one pending
        // timeout.
        handler.postDelayed(initTimeoutRunnable, 60000);

        HostSelector hostSelector = HostSelector.getInstance();
        hostSelector.prefs = new PreferenceStore();
        hostSelector.prefs.open(this, "HostSettings");
        // Hosts are parsed from the bundled dynamic_hosts XML only while the HostSettings store
        // lacks "Initialised"; parse errors are logged and leave the host list unloaded.
        if (!hostSelector.prefs.contains("Initialised")) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputStream inputStream = getResources().openRawResource(R.raw.dynamic_hosts);
                InputSource source = new InputSource(inputStream);
                Document document = builder.parse(source);
                hostSelector.loadHosts(document.getDocumentElement());
            } catch (Exception ex) {
                AppLog.error(ex, new StringBuilder("Exception: "));
            }
        }

        new AppInitThread(this).start();
    }

    /**
     * Picks the high- or low-quality URL according to NetworkUtils.isHighQualityAllowed. It gives
     * the binder a new one-item list with both URL fields set to that choice, and starts the
     * foreground service only if nothing is playing. Any exception, including a null binder or
     * item, is only printed.
     */
    public void playOnDemand(OnDemandItem onDemandItem) {
        try {
            currentItem = onDemandItem;
            if (AimChromecast.getInstance().isConnected()) {
                // While Cast is connected, Cast is told which service class to use for this item.
                AimChromecast.getInstance().setServiceClass(playerClass);
            }
            OnDemandServiceBinder binder = onDemandBinder;
            String url;
            if (NetworkUtils.isHighQualityAllowed(this)) {
                url = currentItem.hqUrl;
            } else {
                url = currentItem.lqUrl;
            }
            String title = currentItem.title;
            String description = currentItem.description;
            // The binder plays a list holding only this item
            binder.items = new ArrayList<>();
            OnDemandItem item = new OnDemandItem();
            binder.items.add(item);
            item.id = currentItem.id;
            item.title = title;
            // Both URL fields hold the chosen URL, so the binder plays that quality whichever
            // field it reads.
            item.description = description;
            item.lqUrl = url;
            item.hqUrl = url;
            binder.repeat = false;
            if (!onDemandBinder.isPlaying()) {
                onDemandBinder.startForegroundService(playerClass, autoPlay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Wraps the values in a TrackInfo with three empty extra fields and passes autoPlay through
     * unchanged.
     */
    public void playStream(String streamTitle, String streamDescription, String streamUrl, String lqStreamUrl, boolean autoPlay) {
        playStreamInfo(new TrackInfo(streamTitle, streamDescription, streamUrl, lqStreamUrl, "", "", ""), autoPlay);
    }

    /**
     * Stores the stream first, so it becomes current even when no binder exists. The high URL is
     * taken from highQualityStreamUrl, then streamUrl, then lowQualityStreamUrl; the low URL from
     * lowQualityStreamUrl, then streamUrl, then highQualityStreamUrl. With only streamUrl "s" set,
     * both become "s".
     */
    public final void playStreamInfo(TrackInfo stream, boolean autoPlay) {
        currentStream = stream;
        String url = currentStream.get("highQualityStreamUrl");
        if (url == null) {
            url = currentStream.get("streamUrl");
            if (url == null) {
                url = currentStream.get("highQualityStreamUrl");
                if (url == null) {
                    url = currentStream.get("lowQualityStreamUrl");
                }
            }
        }
        String lqUrl = currentStream.get("lowQualityStreamUrl");
        if (lqUrl == null) {
            lqUrl = currentStream.get("streamUrl");
            if (lqUrl == null) {
                lqUrl = currentStream.get("lowQualityStreamUrl");
                if (lqUrl == null) {
                    lqUrl = currentStream.get("highQualityStreamUrl");
                }
            }
        }
        if (streamingBinder != null) {
            if (AimChromecast.getInstance().isConnected()) {
                // The Cast service and the notification use this.autoPlay, while setSource below
                // receives the autoPlay parameter.
                AimChromecast.getInstance().startService(playerClass, this.autoPlay);
            } else {
                // Rebuild the streaming notification
                streamingBinder.notificationArt = null;
                streamingBinder.artworkPending = true;
                NotificationController.Builder builder = streamingBinder.notificationHelper;
                Service service = builder.service = streamingBinder.service;
                builder.sessionToken = MediaSessionController.getInstance(this).session.getSessionToken();
                builder.autoPlay = this.autoPlay;
                builder.isOnDemand = false;
                streamingBinder.notifier = builder.build(service, playerClass);
            }
            // The description falls back to the stream name when the metadata has no description
            // key.
            streamingBinder.setSource(url, lqUrl, currentStream.get("name"), currentStream.metadata.containsKey("description") ? currentStream.get("description") : currentStream.get("name"), autoPlay);
            streamingBinder.pendingStart = true;
            playbackHelper.start();
            // The stream id is recorded for analytics, so analytics must already be set.
            analytics.lastUrl = currentStream.get("id");
        }
    }


    /**
     * While a Cast session is connected, Cast's playing state replaces the local one.
     */
    @Override
    public final boolean isStreamingPlaying() {
        CastPlayer chromecast = AimChromecast.getInstance();
        return chromecast.isConnected() ? chromecast.isPlaying() : super.isStreamingPlaying();
    }

    @Override
    public final boolean isOnDemandPlaying() {
        return AimChromecast.getInstance().isConnected() ? AimChromecast.getInstance().isOnDemandPlaying() : super.isOnDemandPlaying();
    }

    /**
     * Reports a paused on-demand session: Cast's paused state when connected, otherwise the
     * on-demand binder's paused flag, and false without a binder.
     */
    public final boolean isOnDemandPlaying2() {
        if (AimChromecast.getInstance().isConnected())
            return AimChromecast.getInstance().isPaused();
        return onDemandBinder != null && onDemandBinder.paused;
    }

    /**
     * Without Cast, idle means the on-demand binder is not paused and the superclass reports no
     * on-demand playback.
     */
    public final boolean isIdle() {
        if (AimChromecast.getInstance().isConnected())
            return AimChromecast.getInstance().isIdle();
        return !(onDemandBinder != null && onDemandBinder.paused) && !super.isOnDemandPlaying();
    }

    public final void play() {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().play();
        } else if (streamingBinder != null) {
            streamingBinder.onStarted();
        }
    }

    /**
     * Over Cast this hands the current item to playOnDemand again before playing, so currentItem
     * must be set.
     */
    public void replay() {
        if (AimChromecast.getInstance().isConnected()) {
            playOnDemand(currentItem);
            AimChromecast.getInstance().play();
        } else if (onDemandBinder != null) {
            onDemandBinder.refreshMediaSessionOnNoisy();
        }
    }

    /**
     * The position is passed unchanged to Cast or to the on-demand binder; nothing happens if
     * neither is available.
     */
    public final void seekTo2(int position) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().seekTo(position);
        } else if (onDemandBinder != null) {
            onDemandBinder.seekTo(position);
        }
    }

    public final void setConfigLocation2(int type, String location) {
        AppLog.debug("setConfigLocation(" + location + ", " + type + ")");
        configLocation = location;
        configType = type;
    }

    /**
     * Runs only if this object is added as an observer of a lifecycle; just the first start
     * reports the app as visible.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void activityStarted() {
        if (++activityCount == 1) {
            onAppVisibilityChanged(true);
        }
        AppLog.debug("Activities started : " + activityCount);

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void activityStopped() {
        // Floored at zero so that unmatched stops cannot make the count negative. An extra stop at
        // zero reports hidden again, which the visibility handler ignores.
        if (activityCount > 0) activityCount--;
        if (activityCount == 0) {
            onAppVisibilityChanged(false);
        }
        AppLog.debug("Activities started : " + activityCount);
    }

    /**
     * Acts only when the state changes. Becoming visible registers the callbacks and screen-off
     * receiver, starts the analytics session, stamps the time and clears Feed.background. Becoming
     * hidden reverses these and reports the seconds since that stamp.
     */
    public void onAppVisibilityChanged(boolean isVisible) {
        try {
            if (isVisible) {
                if (!inForeground) {
                    inForeground = isVisible;
                    registerComponentCallbacks(componentCallbacks);
                    IntentFilter screenStateFilter = new IntentFilter();
                    screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    registerReceiver(screenOffReceiver, screenStateFilter);
                    backgroundStartTime = System.currentTimeMillis();
                    if (analytics != null) {
                        if (analytics.uploader != null) {
                            analytics.uploader.trackSessionStart();
                            analytics.uploader.trackEnterForeground();
                        }
                    }
                    Feed.background = false;
                }
            } else {
                if (inForeground) {
                    inForeground = isVisible;
                    backgroundSeconds = (int) ((System.currentTimeMillis() - backgroundStartTime) / 1000);
                    try {
                        // unregisterReceiver throws IllegalArgumentException for a receiver that
                        // is not registered, so failures here are logged and the rest of the hide
                        // path still runs.
                        unregisterReceiver(screenOffReceiver);
                        unregisterComponentCallbacks(componentCallbacks);
                    } catch (Exception e) {
                        AppLog.error("Exception: " + e.getMessage());
                        e.printStackTrace();
                    }
                    if (analytics != null) {
                        if (analytics.uploader != null) {
                            analytics.uploader.trackSessionStop(String.valueOf(backgroundSeconds));
                            analytics.uploader.trackEnterBackground();
                        }
                    }
                    Feed.background = true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats the screen turning off as the app leaving the foreground, even while activities
     * remain started.
     */
    public BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                onAppVisibilityChanged(false);
            }
        }
    };

    /**
     * Returns true only when app/forceUpdate is "true", a minimum version is configured, and the
     * installed version is lower. A null or non-numeric version such as "1.2-beta" throws
     * IllegalArgumentException, and a part too large for an int throws NumberFormatException.
     */
    public static boolean isForceUpdateRequired(MainApplication application) {
        ConfigFeed sharedSettings = application.sharedSettings;
        if (sharedSettings != null) {
            if (sharedSettings.hasConfigValue("app", "forceUpdate") &&
                    application.sharedSettings.getConfigValue("app", "forceUpdate").equalsIgnoreCase("true") &&
                    application.sharedSettings.hasConfigValue("app", "forceUpdateMinSupportedAppVersion")) {
                String currentVersionAsString = NetworkUtils.getAppVersionName(application.getApplicationContext(), application.getClass());
                if (currentVersionAsString == null) {
                    throw new IllegalArgumentException("Version can not be null");
                }
                if (!currentVersionAsString.matches("[0-9]+(\\.[0-9]+)*")) {
                    throw new IllegalArgumentException("Invalid version format");
                }
                String requiredVersionAsString = application.sharedSettings.getConfigValue("app", "forceUpdateMinSupportedAppVersion");
                if (requiredVersionAsString == null) {
                    throw new IllegalArgumentException("Version can not be null");
                }
                if (!requiredVersionAsString.matches("[0-9]+(\\.[0-9]+)*")) {
                    throw new IllegalArgumentException("Invalid version format");
                }
                // Compare the dotted versions part by part, missing parts count as 0
                String[] currentParts = currentVersionAsString.split("\\.");
                String[] requiredParts = requiredVersionAsString.split("\\.");
                // Missing parts count as 0. "2.3" against "2.3.1" compares 2=2, 3=3, 0<1, giving
                // -1 and so true; "2.10" against "2.9" gives 1 and so false.
                int length = Math.max(currentParts.length, requiredParts.length);
                int result = 0;
                for (int i = 0; i < length; i++) {
                    int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
                    int requiredPart = i < requiredParts.length ? Integer.parseInt(requiredParts[i]) : 0;
                    if (currentPart < requiredPart) {
                        result = -1;
                        break;
                    }
                    if (currentPart > requiredPart) {
                        result = 1;
                        break;
                    }
                }
                if (result < 0) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Over Cast, stops local podcast tracking if the local item is active, then sends the current
     * item to Cast at the elapsed position and starts the monitor. Locally, the foreground service
     * starts only if the binder exists, an item is current and nothing is playing, and
     * lastPosition is set to elapsed. analytics must be non-null, because audioMode is written
     * before any check.
     */
    public final void resumeAt(int elapsed) {
        CastPlayer chromecast = AimChromecast.getInstance();
        if (chromecast.isConnected()) {
            analytics.audioMode = AudioMode.CHROMECAST_MODE;
            if (currentItem != null) {
                if ((onDemandBinder != null && onDemandBinder.paused) || super.isOnDemandPlaying()) {
                    sendPodcastStop();
                }
                AimChromecast.getInstance().sendCustomMessage(playerClass, currentItem.title, currentItem.description, autoPlay);
                chromecast.onRequestComplete(elapsed, customData);
                AimChromecast.getInstance().refreshRemoteState();
                playbackHelper.start();
            }
        } else {
            // Audio mode priority: Android Auto, then the TV flag from resources, then the
            // default.
            if (isAndroidAuto) {
                analytics.audioMode = AudioMode.ANDROID_AUTO_MODE;
            } else if (getResources().getBoolean(R.bool.is_tv)) {
                analytics.audioMode = AudioMode.ANDROID_TV_MODE;
            } else {
                analytics.audioMode = AudioMode.DEFAULT_MODE;
            }
            if (onDemandBinder != null && currentItem != null && !onDemandBinder.isPlaying()) {
                onDemandBinder.startForegroundService(playerClass, autoPlay);
                onDemandBinder.lastPosition = elapsed;
                onDemandBinder.registerNoisyReceiver();
                if (analytics != null) {
                    if (analytics.configured) {
                        String url;
                        if (NetworkUtils.isHighQualityAllowed(this)) {
                            url = currentItem.hqUrl;
                        } else {
                            url = currentItem.lqUrl;
                        }
                        // The tracked URL follows the same quality choice as playOnDemand.
                        analytics.trackPodcastStart(url);
                    }
                }
            }
        }
    }

    /**
     * Stops on-demand playback: Cast and the monitor when connected, otherwise the local podcast
     * path with its analytics stop event.
     */
    public final void stopPlayback() {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().stop();
            if (playbackHelper != null) {
                playbackHelper.stop();
            }
        } else {
            sendPodcastStop();
        }
    }

    /**
     * Live-stream version of stopPlayback; without Cast it goes through sendStreamStop.
     */
    public final void stopPlayer() {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().stop();
            if (playbackHelper != null) {
                playbackHelper.stop();
            }
        } else {
            sendStreamStop();
        }
    }

    /**
     * Same flow as resumeAt, but Cast starts at position 0 and the local binder's lastPosition is
     * left as it is.
     */
    public final void resumePlayback() {
        CastPlayer chromecast = AimChromecast.getInstance();
        if (chromecast.isConnected()) {
            analytics.audioMode = AudioMode.CHROMECAST_MODE;
            if (currentItem != null) {
                if ((onDemandBinder != null && onDemandBinder.paused) || super.isOnDemandPlaying()) {
                    sendPodcastStop();
                }
                AimChromecast.getInstance().sendCustomMessage(playerClass, currentItem.title, currentItem.description, autoPlay);
                chromecast.onRequestComplete(0, customData);
                AimChromecast.getInstance().refreshRemoteState();
                playbackHelper.start();
            }
        } else {
            if (isAndroidAuto) {
                analytics.audioMode = AudioMode.ANDROID_AUTO_MODE;
            } else if (getResources().getBoolean(R.bool.is_tv)) {
                analytics.audioMode = AudioMode.ANDROID_TV_MODE;
            } else {
                analytics.audioMode = AudioMode.DEFAULT_MODE;
            }
            if (onDemandBinder != null && currentItem != null && !onDemandBinder.isPlaying()) {
                onDemandBinder.startForegroundService(playerClass, autoPlay);
                onDemandBinder.registerNoisyReceiver();
                if (analytics != null) {
                    if (analytics.configured) {
                        String url;
                        if (NetworkUtils.isHighQualityAllowed(this)) {
                            url = currentItem.hqUrl;
                        } else {
                            url = currentItem.lqUrl;
                        }
                        analytics.trackPodcastStart(url);
                    }
                }
            }
        }
    }

    /**
     * The monitor starts before either branch. With Cast connected, it builds generic metadata and
     * loads the binder's active URL as a live stream with autoplay from position 0. Locally, it
     * rebuilds the notification, resumes the binder and, when analytics is configured, saves the
     * start time and queues a stream.start event.
     */
    public void sendStreamStart() {
        CastPlayer chromecast = AimChromecast.getInstance();
        if (playbackHelper != null) {
            playbackHelper.start();
        }
        if (chromecast.isConnected()) {
            analytics.audioMode = AudioMode.CHROMECAST_MODE;
            if (currentStream != null && streamingBinder != null) {
                // Type 0 is Cast's generic media type.
                MediaMetadata mediaMetadata = new MediaMetadata(0);
                mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", streamingBinder.songTitle);
                mediaMetadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", streamingBinder.songArtist);
                if (metadata != null) {
                    for (Map.Entry<String, String> set : metadata.entrySet()) {
                        mediaMetadata.putString(set.getKey(), set.getValue());
                    }
                }
                if (currentStream.metadata.containsKey("imageUrl")) {
                    Uri imageUrl = Uri.parse(currentStream.get("imageUrl"));
                    // The image is added with width and height 0, meaning its size is unknown.
                    mediaMetadata.addImage(new WebImage(imageUrl, 0, 0));
                }
                String streamUrl = streamingBinder.getActiveUrl();
                MediaInfo.Builder mediaInfo = new MediaInfo.Builder(streamUrl);

                // The builder has already been created from the URL, so a null active URL ends up
                // throwing IllegalArgumentException here.
                if (streamUrl == null) {
                    throw new IllegalArgumentException("contentID cannot be null");
                }
                // The content type comes from defaultSubtitle or alternateTitle depending on
                // useStreamUrl. A null value becomes "audio/mpeg", and anything containing
                // "x-mpegurl" in any case becomes "application/x-mpegurl"; "Audio/X-MPEGURL" gives
                // "application/x-mpegurl".
                String streamType = null;
                if (streamingBinder.useStreamUrl) {
                    streamType = streamingBinder.defaultSubtitle;
                } else {
                    streamType = streamingBinder.alternateTitle;
                }
                if (streamType == null) {
                    streamType = "audio/mpeg";
                } else if (streamType.toLowerCase().contains("x-mpegurl")) {
                    streamType = "application/x-mpegurl";
                }
                mediaInfo.setContentType(streamType);
                // Stream type 2 is Cast's live stream type.
                mediaInfo.setStreamType(2);
                mediaInfo.setCustomData(customData);
                mediaInfo.setMetadata(mediaMetadata);
                AimChromecast.getInstance().startService(playerClass, autoPlay);
                chromecast.loadMedia(mediaInfo.build(), true, 0, customData);
            }
        } else {
            if (isAndroidAuto) {
                analytics.audioMode = AudioMode.ANDROID_AUTO_MODE;
            } else if (getResources().getBoolean(R.bool.is_tv)) {
                analytics.audioMode = AudioMode.ANDROID_TV_MODE;
            } else {
                analytics.audioMode = AudioMode.DEFAULT_MODE;
            }
            if (streamingBinder != null && currentStream != null) {
                // Rebuild the streaming notification
                streamingBinder.notificationArt = null;
                streamingBinder.artworkPending = true;
                NotificationController.Builder builder = streamingBinder.notificationHelper;
                Service service = builder.service = streamingBinder.service;
                builder.sessionToken = MediaSessionController.getInstance(this).session.getSessionToken();
                builder.autoPlay = autoPlay;
                builder.isOnDemand = false;
                streamingBinder.notifier = builder.build(service, playerClass);
                streamingBinder.onBufferStall();
                if (analytics != null) {
                    if (analytics.configured) {
                        String streamName = analytics.lastUrl = currentStream.get("name");
                        // This time is the start point that sendStreamStop uses for its duration.
                        analytics.lastConfigured = new Date();
                        if (analytics.enabled) {
                            EventUploader uploader = analytics.uploader;
                            AudioMode audioMode = analytics.audioMode;
                            // The stream name is kept on the uploader; sendStreamStop writes a
                            // stop event only while it is non-null.
                            uploader.extraValue = streamName;
                            if (uploader.streamStartEnabled) {
                                // No startDocument call, so the fragment has no XML declaration
                                // and can be appended to the buffer next to other events.
                                XmlSerializer serializer = Xml.newSerializer();
                                StringWriter writer = new StringWriter();
                                try {
                                    serializer.setOutput(writer);
                                    serializer.startTag("", "event");
                                    uploader.writeEventHeader(serializer, "stream.start", "stream");
                                    uploader.writeDeviceInfo(serializer);
                                    serializer.startTag("", "streamName");
                                    serializer.text(uploader.extraValue);
                                    serializer.endTag("", "streamName");
                                    serializer.startTag("", "mode");
                                    serializer.text(audioMode.toString());
                                    serializer.endTag("", "mode");
                                    serializer.endTag("", "event");
                                    serializer.flush();
                                    uploader.eventBuffer.append(writer.toString());
                                } catch (Exception e) {
                                    AppLog.error(e, new StringBuilder("Exception: "));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the live stream after the advert step: with an advert audio file, that file plays
     * first as the stream's pre-roll; without one the stream starts at once.
     */
    public void playOverrideFile(String path) {
        // A null path leaves the current stream source unchanged.
        if (path != null) {
            setStreamSource(path);
        }
        sendStreamStart();
    }

    /**
     * Called when the advert step has ended (an advert was shown, or there was none to show).
     */
    public void onAdvertHandled() {
        AppLog.debug("onAdvertHandled()");
    }

    /**
     * Calls the binder's onBeforeStream and then, if analytics is configured, enabled and has a
     * start time, queues a podcast.stop event. The duration is the whole seconds since
     * lastEventTime, so 125400 ms gives "125". The start time is cleared first, so a second stop
     * without a new start writes nothing.
     */
    public final void sendPodcastStop() {
        if (onDemandBinder != null) {
            onDemandBinder.onBeforeStream();
            if (analytics != null) {
                if (analytics.configured) {
                    if (currentItem != null) {
                        String url;
                        if (NetworkUtils.isHighQualityAllowed(this)) {
                            url = currentItem.hqUrl;
                        } else {
                            url = currentItem.lqUrl;
                        }
                        if (analytics.lastEventTime != null) {
                            long seconds = (new Date().getTime() - analytics.lastEventTime.getTime()) / 1000L;
                            analytics.lastEventTime = null;
                            if (analytics.enabled) {
                                EventUploader uploader = analytics.uploader;
                                String duration = String.valueOf(seconds);
                                AudioMode audioMode = analytics.audioMode;
                                if (uploader.podcastStopEnabled) {
                                    XmlSerializer serializer = Xml.newSerializer();
                                    StringWriter writer = new StringWriter();
                                    try {
                                        serializer.setOutput(writer);
                                        serializer.startTag("", "event");
                                        uploader.writeEventHeader(serializer, "podcast.stop", "podcast");
                                        uploader.writeDeviceInfo(serializer);
                                        serializer.startTag("", "podcastUrl");
                                        // The event carries the uploader's podcastUrl, not the
                                        // quality URL chosen above.
                                        serializer.text(uploader.podcastUrl);
                                        serializer.endTag("", "podcastUrl");
                                        serializer.startTag("", "duration");
                                        serializer.text(duration);
                                        serializer.endTag("", "duration");
                                        serializer.startTag("", "mode");
                                        serializer.text(audioMode.toString());
                                        serializer.endTag("", "mode");
                                        serializer.endTag("", "event");
                                        serializer.flush();
                                        uploader.eventBuffer.append(writer.toString());
                                    } catch (Exception e) {
                                        AppLog.error(e, new StringBuilder("Exception: "));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs both a streaming binder and a current stream. It stops the binder and the monitor,
     * then queues a stream.stop event timed from the lastConfigured stamp made in sendStreamStart.
     * That stamp is cleared, so a repeated stop writes no second event.
     */
    public final void sendStreamStop() {
        if (streamingBinder != null && currentStream != null) {
            streamingBinder.stopPlayback();
            if (playbackHelper != null) {
                playbackHelper.stop();
            }
            if (analytics != null) {
                if (analytics.configured) {
                    currentStream.get("id");
                    if (analytics.lastConfigured != null) {
                        long seconds = (new Date().getTime() - analytics.lastConfigured.getTime()) / 1000L;
                        analytics.lastConfigured = null;
                        if (analytics.enabled) {
                            EventUploader uploader = analytics.uploader;
                            String time = String.valueOf(seconds);
                            AudioMode audioMode = analytics.audioMode;
                            // Skipped when no stream name was recorded at start or when stop
                            // events are disabled.
                            if (uploader.extraValue != null && uploader.streamStopEnabled) {
                                XmlSerializer serializer = Xml.newSerializer();
                                StringWriter writer = new StringWriter();
                                try {
                                    serializer.setOutput(writer);
                                    serializer.startTag("", "event");
                                    uploader.writeEventHeader(serializer, "stream.stop", "stream");
                                    uploader.writeDeviceInfo(serializer);
                                    serializer.startTag("", "streamName");
                                    serializer.text(uploader.extraValue);
                                    serializer.endTag("", "streamName");
                                    serializer.startTag("", "duration");
                                    serializer.text(time);
                                    serializer.endTag("", "duration");
                                    serializer.startTag("", "mode");
                                    serializer.text(audioMode.toString());
                                    serializer.endTag("", "mode");
                                    serializer.endTag("", "event");
                                    serializer.flush();
                                    uploader.eventBuffer.append(writer.toString());
                                } catch (Exception e) {
                                    AppLog.error(e, new StringBuilder("Exception: "));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels the pending timeout and clears initInProgress before calling the listener. The
     * listener is dropped after one call, so a later status, such as a timeout, reaches nobody.
     */
    public final void notifyInitStatus(InitStatus initStatus) {
        AppLog.debug("updateStatus(" + initStatus.toString() + ", Object data)");
        handler.removeCallbacks(initTimeoutRunnable);
        initInProgress = false;
        if (initListener != null) {
            initListener.onInitStatus(initStatus);
            initListener = null;
        }
    }

    /**
     * While Cast is connected, the title, description and media title also go to Cast; the
     * streaming binder gets the artwork update whether or not Cast is connected.
     */
    public final void updateMetadata(String title, String description, String mediaTitle) {
        if (streamingBinder != null) {
            streamingBinder.updateArtwork(title, description, mediaTitle);
        }
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().setStreamInfo(title, description, mediaTitle);
        } else {
            if (streamingBinder != null) {
                streamingBinder.updateArtwork(title, description, mediaTitle);
            }
        }
    }

    /**
     * Observer callback from AimChromecast, registered in initChromecast. When Cast connects, a
     * playing live stream is stopped and started again, which now takes the Cast path. A playing,
     * unpaused on-demand item is stopped locally and resumed on Cast at its saved local position.
     * A disconnect or hijack sets the state to STOPPED.
     */
    @Override
    public void update(Observable o, Object data) {
        if (o == AimChromecast.getInstance() && data != null && data.getClass() == AimChromecast.ConnectionState.class) {
            if (data == AimChromecast.ConnectionState.CONNECTED) {
                if (super.isStreamingPlaying()) {
                    sendStreamStop();
                    sendPodcastStop();
                    sendStreamStart();
                } else if (super.isOnDemandPlaying()) {
                    if (!(onDemandBinder != null && onDemandBinder.paused)) {
                        sendPodcastStop();
                        if (currentItem != null) {
                            // The saved position is looked up by item id, or by the high-quality
                            // URL when the id is null.
                            String url = currentItem.id != null ? currentItem.id : currentItem.hqUrl;
                            int elapsed = 0;
                            OnDemandInfo info;
                            // Calls the superclass lookup directly, because the overridden
                            // findOnDemandInfo would ask Cast once connected. A saved 40000 with
                            // the default threshold resumes at 25000.
                            if ((info = super.findOnDemandInfo(url)) != null && info.position > resumeOffsetThreshold) {
                                elapsed = info.position - resumeOffsetThreshold;
                            }
                            resumeAt(elapsed);
                        }
                    }
                }
            }
            if (data == AimChromecast.ConnectionState.DISCONNECTED || data == PlayerState.CHROMECAST_HIJACK) {
                playerState = PlayerState.STOPPED;
            }
        }
    }

    /**
     * While Cast is connected, on-demand progress comes from Cast; otherwise from the local record
     * kept by the superclass.
     */
    @Override
    public final OnDemandInfo findOnDemandInfo(String address) {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().getOnDemandInfo(address);
        } else {
            return super.findOnDemandInfo(address);
        }
    }
}

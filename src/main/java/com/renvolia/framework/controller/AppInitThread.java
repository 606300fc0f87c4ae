/*
 * Background thread that runs application start-up: it sets the installation id, optionally waits
 * for a network, loads shared settings and the app configuration, then sets up analytics, adverts
 * and crash reporting. Results are written into fields of the MainApplication passed in, such as
 * sharedSettings, analytics and isStarted. Chromecast set-up is posted to the main thread, and the
 * WebView debug switch runs on the listener activity's UI thread. Every return path ends with a
 * notifyInitStatus call, and exceptions are reported as STATUS_UNEXPECTED_ERROR.
 */
package com.renvolia.framework.controller;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import analytics.AnalyticsManager;

import com.google.android.gms.internal.ads.AppLog;

import app.advert.ConfigFeed;
import app.advert.ConfigManager;
import app.advert.Feed;


import util.InstallationId;
import util.NetworkUtils;

public final class AppInitThread extends Thread {

    /**
     * When true, loads pass false as their last argument and a fresh copy is fetched after
     * start-up for the next launch; the constructor always sets it to false.
     */
    final public boolean prioritiseCache;
    /**
     * Copied into analytics.configured once the analytics manager is configured.
     */
    final public boolean analyticsEnabled;
    final public MainApplication application;

    /**
     * The application must already hold its settings flags, config location and settings
     * resources, since run reads them without checks.
     */
    public AppInitThread(final MainApplication application) {
        super();

        this.application = application;
        this.prioritiseCache = false;
        this.analyticsEnabled = true;
    }


    @Override
    public void run() {
        try {
            //initialise the installation id
            InstallationId.getInstallationId(this.application);

            boolean isNetworkAvailable = false;
            if (this.application.settingsEnabled) {
                //wait up to 10 seconds for a network connection
                int counter = 0;
                // The check runs before each sleep, so with no network there are five sleeps of
                // 2000 ms before giving up; interrupts are swallowed and still count as an
                // attempt.
                while (counter < 5 && !NetworkUtils.isNetworkAvailable(this.application.getApplicationContext())) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                    counter++;
                }
            }
            // Rechecked after the wait; when settingsEnabled is false an offline start is not
            // aborted.
            isNetworkAvailable = NetworkUtils.isNetworkAvailable(this.application.self);
            if (!isNetworkAvailable && application.settingsEnabled) {
                this.application.notifyInitStatus(MainApplication.InitStatus.STATUS_NO_NETWORK);
                return;
            }

            // Set before any Feed is created so every later request uses the system HTTP agent
            // string.
            Feed.setDefaultUserAgent(System.getProperty("http.agent"));

            //get a config manager
            final ConfigManager cm = ConfigManager.getInstance();

            // The last loadConfig argument is the network flag: real availability normally, false
            // when the cache is prioritised.
            if (this.prioritiseCache) {
                AppLog.debug("Prioritise cache : loading shared settings");
                cm.loadConfig(
                        this.application.sharedSettingsResId,
                        this.application.getApplicationContext(),
                        this.application.sharedSettingsUrl,
                        false);
            } else {
                //load shared settings
                cm.loadConfig(
                        this.application.sharedSettingsResId,
                        this.application.getApplicationContext(),
                        this.application.sharedSettingsUrl, isNetworkAvailable);
            }

            //load the configuration file
            if (this.application.configLocation != null) {
                // Everything from here up to the crash report runs only with a config location;
                // later blocks check sharedSettings for null.
                AppLog.debug("configUrl != null");

                //initialise a new Feed
                this.application.sharedSettings = new ConfigFeed();
                //set the basic authentication
                this.application.sharedSettings.setHTTPAuthorization(cm.getConfigUserName(), cm.getConfigPassword());

                if (this.prioritiseCache) {
                    AppLog.debug("Prioritise cache : loading config");
                    this.application.sharedSettings.loadConfig(
                            this.application.configType,
                            this.application.getApplicationContext(),
                            this.application.configLocation,
                            false);
                } else {
                    //load the configuration using the specified mechanism
                    this.application.sharedSettings.loadConfig(
                            this.application.configType,
                            this.application.getApplicationContext(),
                            this.application.configLocation,
                            isNetworkAvailable);
                }


                //set the success state
                AppLog.debug("config load success: true");

                //set the global aim analytics manager object

                this.application.analytics = new AnalyticsManager(
                        this.application.getApplicationContext(),
                        this.application.sharedSettings
                );
                // Must run before configured is set and before the uploader is read, as the
                // uploader may be created here.
                this.application.analytics.configure();

                this.application.analytics.configured = this.analyticsEnabled;

                // Event types are enabled before the session-start and foreground events are
                // tracked, so those events are filtered by the configured list.
                if (this.application.analytics.uploader != null) {
                    //set the enabled event types
                    this.application.analytics.uploader
                            .setEnabledEventTypes(
                                    this.application.sharedSettings.getConfigValue("analytics", "aimAnalyticsEnabledEventTypes"));

                    this.application.analytics.uploader.trackSessionStart();
                    this.application.analytics.uploader.trackEnterForeground();
                }

                //check for force update
                if (MainApplication.isForceUpdateRequired(this.application)) {
                    //broadcast to the BaseActivity
                    this.application.notifyInitStatus(MainApplication.InitStatus.STATUS_FORCE_UPDATE);
                    // Returning here skips adverts, crash reporting, Chromecast set-up and setting
                    // isStarted.
                    return;
                }

                //check if the app is disabled on demand
                if (this.application.sharedSettings.hasConfigValue("app", "disableApp") &&
                        this.application.sharedSettings.getConfigValue("app", "disableApp").equalsIgnoreCase("true"))
                {
                    //broadcast to the BaseActivity
                    this.application.notifyInitStatus(MainApplication.InitStatus.STATUS_DISABLED);
                    // Only a disableApp value equal to true, in any letter case, disables the app;
                    // a missing key leaves it enabled.
                    return;
                }

                // The advertising id is requested before adverts are initialised with the config
                // manager.
                MainApplication.fetchAdvertisingId(this.application);

                this.application.initAdverts(cm);

                // Failures are swallowed so crash reporting never blocks start-up; the stored
                // trace is removed and committed only after the send call returns.
                try {
                    //check for a crash report from a previous run
                    if (this.application.sharedSettings.hasConfigValue("misc", "aimCrashReportUrl")
                            && this.application.settings.contains("CrashReportStackTrace")) {
                        this.application.sendCrashReport(
                                this.application.settings.getString("CrashReportStackTrace"),
                                this.application.settings.getString("CrashReportTime"));
                        this.application.settings.remove("CrashReportStackTrace");
                        this.application.settings.commit();
                    }
                } catch (Exception ex) {
                    // ignore
                }
            }

            // Posted to the main looper because this thread is not the UI thread; it runs whether
            // or not a config was loaded.
            new Handler(Looper.getMainLooper()).post(
                    // Initialise Chromecast on the main thread
                    new Runnable() {
                        @Override
                        public void run() {
                            application.initChromecast();
                        }
                    });

       /* Additional Settings feature: Allows apps/built code to optionally enable:
       Chrome's device inspect over USB */
            if (this.application.sharedSettings != null
                    && this.application.sharedSettings.hasConfigValue("misc", "webViewDebugEnable")
                    && this.application.sharedSettings.getConfigValue("misc", "webViewDebugEnable").equalsIgnoreCase("true")) {
                try {
                    // The WebView switch runs only when the init listener is a FragmentActivity,
                    // on its UI thread; any Exception or Error is ignored.
                    if (this.application.initListener != null && this.application.initListener instanceof FragmentActivity) {
                        ((FragmentActivity) this.application.initListener).runOnUiThread(new WebDebugEnabler());
                    }
                } catch (Exception | Error ex) {
                }
            }

            // The else branch can only be reached when settingsEnabled is false, because an
            // offline start with settings enabled has already returned.
            if (isNetworkAvailable) {
                if (this.application.sharedSettings != null &&
                        this.application.sharedSettings.hasConfigValue("app", "autoUpdate")) {
                    //read the auto update flag
                    this.application.sharedSettings.getConfigValue("app", "autoUpdate").equalsIgnoreCase("true");
                }

                // good to go
                this.application.isStarted = true;
                // isStarted is set before listeners are told, so a listener reading it sees true.
                this.application.notifyInitStatus(MainApplication.InitStatus.STATUS_INITIALISED);
                //cache shared settings and config in preparation for the next launch
                if (this.prioritiseCache) {
                    // Status has already been reported, so this refresh with the network flag true
                    // feeds the next launch, not the current one.
                    AppLog.debug("Prioritise cache : loading shared settings for cache in preparation for the next launch");
                    final ConfigManager cm1 = ConfigManager.getInstance();
                    cm.loadConfig(
                            this.application.sharedSettingsResId,
                            this.application.getApplicationContext(),
                            this.application.sharedSettingsUrl,
                            true);
                    AppLog.debug("Prioritise cache : loading config for cache in preparation for the next launch");
                    // A separate ConfigFeed is used so the application's live sharedSettings are
                    // left untouched.
                    final ConfigFeed configSettings = new ConfigFeed();
                    //set the basic authentication
                    configSettings.setHTTPAuthorization(cm1.getConfigUserName(), cm1.getConfigPassword());
                    if (this.application.configLocation != null) {
                        configSettings.loadConfig(
                                this.application.configType,
                                this.application.getApplicationContext(),
                                this.application.configLocation,
                                true);
                    }
                }
            } else {
                this.application.isStarted = true;
                this.application.notifyInitStatus(MainApplication.InitStatus.STATUS_INITIALISED);
            }
        } catch (final Exception ex) {
            // Any exception from the steps above ends start-up with the unexpected-error status.
            AppLog.error(ex, new StringBuilder("Exception: "));
            this.application.notifyInitStatus(MainApplication.InitStatus.STATUS_UNEXPECTED_ERROR);
        }
    }
}

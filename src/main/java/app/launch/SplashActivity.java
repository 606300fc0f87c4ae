/*
 * Runs app startup from launch to the first real screen. It records any incoming deeplink, starts
 * the application's services, resolves the last known location, loads the init feed and its
 * follow-up feeds, then routes to migration, login or the main screen. Progress is kept in shared
 * boolean flags that asynchronous callbacks set: onReady, the location task, update() for feed
 * results, and the offerings callbacks. Two gates act on those flags: loadStartupSettings needs
 * mainReady and locationResolved, and checkStartupReady needs location plus the blocks, shows,
 * video and offerings results. Handler timeouts cover a missing location (5 s), a stalled init
 * feed (60 s, ending on the no-data screen) and a slow interstitial (10 s). Once initFailed is
 * set, startActivitySafely starts no more screens.
 */
package app.launch;

import advert.ui.PlayerActivity;
import advert.ui.UpdateDownloadTask;
import analytics2.AlexaAccountLinker;
import analytics2.ApiUrls;
import analytics2.SerendipityTracker;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;


import dialog.AlexaLinkFailureDialog;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.LoginSkipActivity;
import com.bratebex.listen.controller.activity.MigrationActivity;
import com.bratebex.listen.controller.activity.NoDataActivity;
import com.bratebex.listen.model.DeepLinkManager;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.SettingsItem;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.migration.MigrationManager;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.bratebex.listen.model.search.SearchPageManager;
import com.bratebex.listen.model.video.VideoManager;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.renvolia.framework.controller.MainApplication;

import fonts.FontLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import uk.co.freeradio.R;

import util.FileDownloader;
import util.NetworkUtils;

/**
 * The app start point.
 */
public class SplashActivity
  extends PlayerActivity
  implements
    MainApplication.InitListener,
    ListenMainApplication.ReadyListener,
    RevenueCatManager.RevenueCatListener
{

  // Default result code read (and not otherwise used) by the interstitial callbacks
  public static final int DEFAULT_CODE = 0;

  // Extra key that may carry a deeplink url
  protected static final String KEY_URL = "url";
  // Extra key that may carry a deeplink url
  protected static final String KEY_APP_URL = "app_url";

  // Known deeplinks; parsed at class load but not otherwise used
  private final static Uri
      KISS_DEEPLINK_MAIN                  = Uri.parse("kisapp://"),
      KISS_DEEPLINK_KI2                   = Uri.parse("kisapp://ki2"),
      KISS_DEEPLINK_PLAY_DEFAULT_MUSIC    = Uri.parse("kisapp://radio/ki1/play"),
      KISS_DEEPLINK_HOME                  = Uri.parse("kisapp://home"),
      KISS_DEEPLINK_SHOWS                 = Uri.parse("kisapp://shows"),
      KISS_DEEPLINK_QUEUE                 = Uri.parse("kisapp://queue"),
      KISS_DEEPLINK_SETTINGS              = Uri.parse("kisapp://settings"),
      KISS_DEEPLINK_WEB_PAGE              = Uri.parse("kisapp://web?url=https%3A%2F%2Fstation.example%2Fhome%2F"),
      KISS_DEEPLINK_VOD_BOXSET            = Uri.parse("kisapp://boxset/kfe"),
      KISS_DEEPLINK_VOD_SERIES            = Uri.parse("kisapp://podcast/kiss-squad-goals"),
      KISS_DEEPLINK_VOD_SERIES_EPISODE    = Uri.parse("kisapp://listenagain/2805/37095378/play/"),
      KISS_DEEPLINK_VOD_BOXSET_EPISODE    = Uri.parse("kisapp://boxset/kfe/315927/play/"),
      KISS_DEEPLINK_MYLIST                = Uri.parse("kisapp://mylist"),

      DK_DEEPLINK_PODCAST_TOP             = Uri.parse("rpdapp://podcast/"),
      DK_DEEPLINK_RADIO_TOP               = Uri.parse("rpdapp://radio/"),
      DK_DEEPLINK_BRAND_TOP               = Uri.parse("rpdapp://brand/DK_NOVA/"),
      DK_DEEPLINK_BRAND_SHOWS             = Uri.parse("rpdapp://brand/DK_NOVA/shows/"),
      DK_DEEPLINK_MUSIC                   = Uri.parse("rpdapp://the"),
      DK_DEEPLINK_EPISODE_PLAY            = Uri.parse("rpdapp://podcast/sex-om-dagen/9973182/play/"),

      RADIO_DEEPLINK_EVENT_RADIO_TOP      = Uri.parse("kisapp://radio/nov/play"),
      RADIO_DEEPLINK_EVENT_PAGE           = Uri.parse("kisapp://event/9999999"),
      SHOWS_DEEPLINK_SHOWS                = Uri.parse("mgcapp://shows"),
      KISS_DEEPLINK_ALEXA_HOME            = Uri.parse("kisapp://alexa-flow"),
      PREMIUM_DEEPLINK_START              = Uri.parse("rpnapp://premium")
    ;

  public AdManagerInterstitialAd settingsStore;
  // Location client
  public FusedLocationProviderClient fusedLocationClient;
  // The application
  public ListenMainApplication listenApp;
  // The broadcast receiver used to receive the request to finish
  public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
      @Override
      public final void onReceive(Context context, Intent intent) {
        // Any broadcast with the clear-stack action closes this activity. The receiver is
        // registered at the end of onCreate and unregistered in onDestroy.
        finish();
      }
  };
  /**
   * mainReady and locationResolved gate loadStartupSettings. locationResolved, userDataLoaded,
   * configLoaded, offeringsReady and videoReady must all be true before checkStartupReady does
   * anything. initFailed makes showNoDataScreen run once and stops startActivitySafely from
   * launching screens.
   */
  public boolean isLaunched = false, mainReady = false, locationResolved = false, userDataLoaded = false, configLoaded = false, videoReady = false, offeringsReady = false, initFailed = false;
  // Number of times we've retried the init feed
  public int initRetries = 0;
  public InterstitialAdCallback deferredTask = new InterstitialAdCallback(this);
  // The ad timeout task
  public InterstitialTimeoutRunnable adTimeoutTask = new InterstitialTimeoutRunnable(this);
  // The init feed timeout task
  public Runnable initTimeoutTask = new Runnable()
  {
    @Override
    public final void run()
    {
      // Posted 60 s after the init status turns STATUS_INITIALISED. It is removed once
      // checkStartupReady passes or the init data fails to parse, so it only fires when neither
      // happens in time.
      showNoDataScreen();
    }
  };
  // The location timeout task
  public Runnable locationTimeoutTask = new Runnable()
  {
    @Override
    public final void run()
    {
      // Posted for 5 s in onCreate when location permission is granted, so a location that never
      // arrives does not block startup. If onReady has not fired yet, onReady will call
      // loadStartupSettings instead.
      locationResolved = true;
      if (mainReady)
        loadStartupSettings();
    }
  };
  /**
   * Route to the correct next screen, depending upon the MigrationManager state
   */
  public final void routeToNextScreen()
  {
    if (listenApp != null)
    {
      listenApp.isUserLoggedIn();
      listenApp.isAppLoginEnabled();

      // The user database is opened here, ahead of the login checks that follow.
      listenApp.userInfoManager.openDb();

      if (!listenApp.isUserLoggedIn())
      {
        // Only users who are not logged in get an identity set here. For logged-in users,
        // checkStartupReady starts the user feed just before calling this method.
        WelredorManager.getInstance().setIdentity();
      }

      // Errors here are ignored
      try
      {
        listenApp.updateFeaturedStations();
      }
      catch (Exception e)
      {
      }

      // activity is the base-class field that onDestroy sets to null, so routing stops quietly
      // after destruction. It is also the context for each Intent below.
      if (activity != null)
      {
        // Store the default auto play setting
        if (!listenApp.settings.contains("autoplay"))
        {
          SettingsItem settingsItem = listenApp.initFeed.settingsItem;
          // The default is written only when no autoplay value exists, so a stored choice survives
          // relaunches. With no settings item, or autoplay true, 0 is stored; with autoplay false,
          // 2 is stored.
          if (settingsItem == null || settingsItem.autoplay)
          {
            listenApp.settings.putInt(0, "autoplay");
          }
          else
          {
            listenApp.settings.putInt(2, "autoplay");
          }
          listenApp.settings.commit();
          listenApp.settings.getInt("autoplay");
        }

        MigrationManager.getInstance().isOff();
        MigrationManager.getInstance().isSkipping();

        // The migration screen returns through onActivityResult with request code 1243, which
        // calls this method again. Routing only passes this point when the manager reports off or
        // skipping. The skip flag is then cleared, so a skip applies to this pass only.
        if (MigrationManager.getInstance().isOff() == false && MigrationManager.getInstance().isSkipping() == false)
        {
          // Show the migration screen
          startActivityForResult(new Intent(activity, MigrationActivity.class), 1243);
        }
        else
        {
          MigrationManager.getInstance().setSkipping(false);

          // When login is mandatory and nobody is logged in, the sign-in incentive item in the
          // init feed decides which screen opens: LoginSkipActivity if it exists, LoginActivity if
          // not.
          if (listenApp.isLoginMandatory() == true && listenApp.isUserLoggedIn() == false)
          {
            // Login mandatory
            if (listenApp.initFeed.hasSignInIncentiveItem() == true)
            {
              startActivitySafely(new Intent(activity, LoginSkipActivity.class));
            }
            else
            {
              startActivitySafely(new Intent(activity, LoginActivity.class));
            }
          }
          else if (application.settings.contains("firstRun") && listenApp.isUserLoggedIn() == false && listenApp.isAppLoginEnabled() && DeepLinkManager.getInstance().hasLink() == false)
          {
            startActivitySafely(new Intent(activity, LoginActivity.class));
          }
          else
          {
            // launchMainScreen repeats the mandatory-login check, because onCreate also calls it
            // directly when the app has already started.
            launchMainScreen();
          }
        }
      }
    }
  }

  /**
   * Location and the application are ready, so read the decoder settings
   * and start the init feed
   */
  public final void loadStartupSettings()
  {
    // onDestroy sets both fields to null, while the location callbacks and the location timeout
    // can still arrive afterwards. Returning here stops a late call from starting the init feed.
    if (null == listenApp || null == application)
    {
      return;
    }

    try
    {
      Integer.parseInt(application.sharedSettings.getConfigValue("misc", "aacDecoderMetadataDelay"));
      Integer.parseInt(application.sharedSettings.getConfigValue("misc", "ffmpegDecoderMetadataDelay"));
    }
    catch (Exception e)
    {
    }

    // Start the init feed; results arrive in update()
    try
    {
      if (listenApp != null)
      {
        // This activity is passed as the observer. A failure arrives in update(), which retries or
        // shows the no-data screen.
        listenApp.startInitFeed(this);
      }
    }
    catch (Exception e)
    {
      e.getMessage();
      e.printStackTrace();
    }
  }

  /**
   * The app is initialised so launch the main screen
   */
  public final void launchMainScreen()
  {
    // Main launch point
    if (application != null && listenApp != null)
    {
      // Store the user id
      application.settings.putString("userIdv9", listenApp.getAccountUserId());
      // The id is committed before the login call below, which reads it back from settings under
      // the same "userIdv9" key.
      application.settings.commit();

      Intent origIntent = getIntent();
      // Detect Alexa link with uri
      if (origIntent != null && origIntent.getDataString() != null && origIntent.getDataString().contains("/alexa/"))
      {
        origIntent.getDataString();
        AlexaAccountLinker alexaLinker = AlexaAccountLinker.getInstance();
        Uri data = origIntent.getData();
        Objects.toString(data);
        alexaLinker.pendingUri = data;
      }
      if (listenApp.isLoginMandatory() == true && listenApp.isUserLoggedIn() == false)
      {
        // Login mandatory
        if (listenApp.initFeed.hasSignInIncentiveItem() == true)
        {
          startActivitySafely(new Intent(activity, LoginSkipActivity.class));
        }
        else
        {
          startActivitySafely(new Intent(activity, LoginActivity.class));
        }
      }
      else
      {
        // The stored user id and the brand code from the init feed are passed to
        // RevenueCatManager.login before the launch activity starts.
        RevenueCatManager.getInstance().login(application.settings.getString("userIdv9"), listenApp.initFeed.getBrandCode());
        Intent intent = new Intent(this.activity, listenApp.getLaunchActivityClass());
        // The launch extras, including any "url" or "app_url" deeplink extra, are copied onto the
        // next screen's intent.
        if( getIntent().getExtras() != null )
        {
          intent.putExtras( getIntent().getExtras() );
        }
        startActivitySafely(intent);
      }
    }
  }

    // Pending intent for start method to use
    public Intent pendingIntent = null;

  /**
   * StationManager is initialised even after a failure, but the screen start is skipped once
   * initFailed is set, so nothing covers the no-data or no-internet screen. The start is posted
   * with runOnUiThread because callers include feed callbacks. The intent is kept in pendingIntent
   * so that onStart can launch it again when the user comes back here.
   */
  public final void startActivitySafely(final Intent intent) {
      try {
          StationManager.getInstance().init();
          if ( ! initFailed) {
              runOnUiThread(new Runnable() {
                  @Override
                  public final void run() {
                      Objects.toString(intent);
                      pendingIntent = intent;
                      startActivity(pendingIntent);
                  }
              });
          }
      } catch (Exception e) {
          e.getMessage();
          e.printStackTrace();
      }

  }

  /**
   * The initialisation feed has failed
   */
  public final void showNoDataScreen()
  {
    // Three paths can call this: the init timeout, running out of init retries, and init data that
    // fails to parse. The flag makes sure only one NoDataActivity is started. Stopping the init
    // feed and dropping its observers stops a late result from reaching update().
    if (!initFailed)
    {
      initFailed = true;
      if (listenApp != null)
      {
        // Stop everything init related
        if (listenApp.initFeed != null)
        {
          listenApp.initFeed.stopFeed();
          listenApp.initFeed.deleteObservers();
        }
      }
      runOnUiThread(new Runnable()
      {
        @Override
        public final void run()
        {
          Intent noDataIntent = new Intent(SplashActivity.this, NoDataActivity.class);
          startActivity(noDataIntent);
        }
      });
    }
  }

  @Override
  public final void onReady()
  {
    // Whichever comes second, this callback or location resolution, triggers loadStartupSettings.
    // If location is already resolved (for example, permission was denied), this call starts it at
    // once.
    mainReady = true;
    if (locationResolved)
      loadStartupSettings();
  }

  @Override
  public final void onInitStatus(MainApplication.InitStatus iStatus)
  {
    switch (iStatus)
    {
      case STATUS_INITIALISED :
        // Add timeout for init feed
        if (handler != null)
        {
          // The pending timeout is removed before a new one is posted, so a repeated
          // STATUS_INITIALISED restarts the 60000 ms window instead of stacking timeouts.
          handler.removeCallbacks(initTimeoutTask);
          // Add timeout
          handler.postDelayed(initTimeoutTask, 60000L);
        }
        // Start the premium feed
        listenApp.startPremiumInfoFeed(this);
        break;
      case STATUS_OTA_UPDATE_AVAILABLE :
        // Update available...
        downloader = new FileDownloader(this);
        downloader.addObserver(this);
        downloader.notifyProgress = true;
        downloader.forceDownload = true;
        runOnUiThread(new UpdateDownloadTask(this));
        break;
      case STATUS_NO_NETWORK :
        // No network found
        try
        {
          // AlexaLinkFailureDialog is used here as a general alert. The positive button carries
          // the settings text and the negative button the exit text, and it cannot be cancelled.
          // Any exception while building or showing it is swallowed, so startup does not crash.
          AlexaLinkFailureDialog alert = new AlexaLinkFailureDialog();
          alert.setup(
            getString(R.string.fatal_network_error_title_text),
            getString(R.string.fatal_network_error_text),
            true
          );
          String text1 = getString(R.string.fatal_network_error_settings_button_text);
          String text2 = getString(R.string.fatal_network_error_exit_button_text);
          alert.positiveButtonText = text1;
          alert.negativeButtonText = text2;
          alert.cancelable = false;
          alert.show(
            getSupportFragmentManager(),
            "NoNetwork"
          );
        }
        catch (Exception ignored)
        {
        }
        break;
      case STATUS_FORCE_UPDATE :
        // If a forced update then show an alert
        try
        {
          AlexaLinkFailureDialog alert = new AlexaLinkFailureDialog();
          // Title and message from the app config are used only when both keys exist. If only one
          // exists, both fall back to the string resources.
          if
          (
            this.application.sharedSettings.hasConfigValue("app", "forceUpdateMessageTitle")
            &&
            this.application.sharedSettings.hasConfigValue("app", "forceUpdateMessage")
          )
          {
            String title = this.application.sharedSettings.getConfigValue("app", "forceUpdateMessageTitle");
            String msg = this.application.sharedSettings.getConfigValue("app", "forceUpdateMessage");
            alert.setup(
              title,
              msg,
              true
            );
          }
          else
          {
            alert.setup(
              getString(R.string.update_title_text),
              getString(R.string.update_message_text),
              true
            );
          }
          String text1 = getString(R.string.update_update_button_text);
          String text2 = getString(R.string.update_cancel_button_text);
          alert.positiveButtonText = text1;
          alert.negativeButtonText = text2;
          alert.cancelable = false;
          alert.show(
            getSupportFragmentManager(),
            "ForceUpdateDialogFragment"
          );
        }
        catch (Exception ignored)
        {
        }
        break;
      case STATUS_DISABLED :
        try
        {
          AlexaLinkFailureDialog alert = new AlexaLinkFailureDialog();
          // As in the force-update case, the config text is used only when both title and message
          // keys exist. The third setup argument here depends on whether a "disableAppUrl" config
          // value is present. The positive button carries the cancel text and the negative button
          // the info text.
          if
          (
              this.application.sharedSettings.hasConfigValue("app", "disableAppMessageTitle")
                      &&
                      this.application.sharedSettings.hasConfigValue("app", "disableAppMessage")
          )
          {
            String title = this.application.sharedSettings.getConfigValue("app", "disableAppMessageTitle");
            String msg = this.application.sharedSettings.getConfigValue("app", "disableAppMessage");
            alert.setup(
                    title,
                    msg,
                    this.application.sharedSettings.hasConfigValue("app", "disableAppUrl")
            );
          }
          else
          {
            alert.setup(
                    getString(R.string.disable_title_text),
                    getString(R.string.disable_message_text),
                    this.application.sharedSettings.hasConfigValue("app", "disableAppUrl")
            );
          }
          String text1 = getString(R.string.disable_cancel_button_text);
          String text2 = getString(R.string.disable_info_button_text);
          alert.positiveButtonText = text1;
          alert.negativeButtonText = text2;
          alert.cancelable = false;
          alert.show(
                  getSupportFragmentManager(),
                  "DisableDialogFragment"
          );
        }
        catch (Exception ignored)
        {
        }
        break;
      case STATUS_TIMEOUT :
        try
        {
          AlexaLinkFailureDialog alert = new AlexaLinkFailureDialog();
          // The timeout alert has a single exit button: the negative text is null. Its third setup
          // argument is always false, whether or not config text is used.
          if
          (
            this.application.sharedSettings.hasConfigValue("app", "timeoutAppMessageTitle")
            &&
            this.application.sharedSettings.hasConfigValue("app", "timeoutAppMessage")
          )
          {
            String title = this.application.sharedSettings.getConfigValue("app", "timeoutAppMessageTitle");
            String msg = this.application.sharedSettings.getConfigValue("app", "timeoutAppMessage");
            alert.setup(
              title,
              msg,
              false
            );
          }
          else
          {
            alert.setup(
              getString(R.string.timeout_title_text),
              getString(R.string.timeout_message_text),
              false
            );
          }
          alert.positiveButtonText = getString(R.string.timeout_exit_button_text);
          alert.negativeButtonText = null;
          alert.cancelable = false;
          alert.show(
            getSupportFragmentManager(),
            "TimeoutDialogFragment"
          );
        }
        catch (Exception ignored)
        {
        }
        break;
      default :
        break;
    }
  }


  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // 1243 is the request code routeToNextScreen uses for MigrationActivity. Returning from that
    // screen runs the routing again. Other request codes are ignored.
    switch (requestCode)
    {
      // Returning from the migration screen
      case 1243 :
        routeToNextScreen();
        break;
      default :
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Cleared on each splash creation, before any login screen can be opened from here.
    LoginSkipActivity.skipCreate = false;

    // The cast requires the running application instance to be a ListenMainApplication; any other
    // class throws ClassCastException here.
    listenApp = (ListenMainApplication) MainApplication.instance;
    // Get the incoming intent
    Intent intent = getIntent();

    // Store any incoming deeplink
    if (intent.getData() != null)
    {
      intent.getData().toString();
      // Check for alexa link
      if (intent.getDataString().contains("/alexa/") == false)
      {
        String scheme = intent.getData().getScheme();
        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
        {
          DeepLinkManager.getInstance().setUniversalLinkId(getIntent().getData().getPath());
        }
        else
        {
          DeepLinkManager.getInstance().setLink(getIntent().getData());
        }
      }
      else
      {
        intent.getDataString();
      }
    }
    else if(intent.hasExtra(KEY_URL) || intent.hasExtra(KEY_APP_URL))
    {
      // Deeplink passed as an extra
      String dfpInfo = intent.getStringExtra(KEY_URL);
      // When both extras are present, "url" wins; "app_url" is read only when "url" is missing.
      if (dfpInfo == null) {
        dfpInfo = intent.getStringExtra(KEY_APP_URL);
      }
      // Uri.parse accepts any string here; checkStartupReady later uses this link instead of the
      // init feed's own deeplink.
      DeepLinkManager.getInstance().setLink(Uri.parse(dfpInfo));
    }

    // Is the app already started then reroute to the appropriate screen
    if (listenApp.isStarted)
    {
      // Launch main screen
      launchMainScreen();
    }
    else
    {
      // Is the network available
      boolean networkAvailable = NetworkUtils.isConnected(this);
      // Reached only when the application has not started yet; an already started app goes
      // straight to launchMainScreen. Without a connection, none of the service setup runs.
      if (networkAvailable)
      {
        // Load intro screen
        setContentView(R.layout.activity_intro);
        // Clear the version text
        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtVersion.setText("");
        // Store the routing information
        listenApp.streamingServiceClass = getIntroActivityClass();
        listenApp.onDemandServiceClass = getHomeActivityClass();
        listenApp.updateServiceClass(getPlayerActivityClass());
        listenApp.streamUrl = getSiteUrl();
        listenApp.playerClass = getTabletActivityClass();
        String appId = getAppId();
        listenApp.setConfigLocation2(getLogoResId(), appId);

          Context context = this.listenApp;
          if( context != null )
          {
              FontLoader.load( context.getApplicationContext(), "Montserrat-SemiBold.ttf" );
              FontLoader.load( context.getApplicationContext(), "Montserrat-Regular.ttf" );
          }

        // Start the app services
        listenApp.startServices(this);

        // Migrate any old int userId to userIdv9
        if (application.settings.contains("userId"))
        {
          // An old integer user id is copied as a string into "userIdv9". The old key is kept, so
          // this repeats on each launch with the same result and overwrites any newer "userIdv9"
          // value.
          int uid = application.settings.getInt("userId");
          application.settings.putString("userIdv9", String.valueOf(uid));
          application.settings.commit();
        }
      }
      else if (initFailed == false)
      {
        // With no network, the failure flag is set at once, so startActivitySafely launches
        // nothing and the no-internet screen stays in front.
        initFailed = true;
        if (listenApp != null)
        {
          // Stop everything init related
          if (listenApp.initFeed != null)
          {
            listenApp.initFeed.stopFeed();
            listenApp.initFeed.deleteObservers();
          }
        }
          runOnUiThread( new NoInternetRunnable( this ));
      }
    }

    // Check permissions for location
    int permLoc =
      ActivityCompat.checkSelfPermission(
        this,
        Manifest.permission.ACCESS_FINE_LOCATION
      );
    // Without fine location permission, location counts as resolved right away and startup does
    // not wait for it.
    if (permLoc == PackageManager.PERMISSION_GRANTED)
    {
      // Reset before the request, so that the success callback, the failure callback or the 5000
      // ms timeout, whichever comes first, is the only one that advances startup.
      locationResolved = false;
      // Get the current location
      fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
      if (handler != null)
      {
        handler.removeCallbacks(locationTimeoutTask);
        handler.postDelayed(locationTimeoutTask, 5000L);
      }
      Task<Location> task = fusedLocationClient.getLastLocation();
      task.addOnSuccessListener(
        this,
        new OnSuccessListener<Location>()
        {
          @Override
          public final void onSuccess(Location result)
          {
            Location loc = result;
            if (loc != null)
            {
              loc.toString();
            }
            // The location is stored even when the timeout has already resolved startup, so a late
            // fix still reaches the application. It can be null when there is no last known
            // location.
            listenApp.location = loc;
            // The flag check stops loadStartupSettings from running twice when the timeout fired
            // first.
            if (!locationResolved)
            {
              locationResolved = true;
              if (mainReady)
                loadStartupSettings();
            }
            // Remove the timeout
            if (handler != null)
              handler.removeCallbacks(locationTimeoutTask);
          }
        }
      );
      task.addOnFailureListener(
        SplashActivity.this,
        new OnFailureListener()
        {
          @Override
          public final void onFailure(Exception e)
          {
            e.getMessage();
            // A failure is treated like a missing location: startup goes on without one.
            if (!locationResolved)
            {
              locationResolved = true;
              if (mainReady)
                loadStartupSettings();
            }
            // Remove the timeout
            if (handler != null)
              handler.removeCallbacks(locationTimeoutTask);
          }
        }
      );
    }
    else
    {
      locationResolved = true;
    }

    // Listen for RevenueCat events
    RevenueCatManager.getInstance().addEventListener(this);

    // Initialise the mobile ads SDK
    InterstitialLogCallback initListener = new InterstitialLogCallback();
    // The mobile ads SDK starts here with a logging callback. The interstitial loaded later in
    // checkStartupReady depends on it.
    MobileAds.initialize(this, initListener);

    // Count the app starts
    if (application.settings.contains("appStarts") == true)
    {
      // The launch count goes up by one on each creation. For example, a stored 4 becomes 5, and a
      // missing key starts at 1.
      application.settings.putInt(1 + application.settings.getInt("appStarts"), "appStarts");
    }
    else
    {
      application.settings.putInt(1, "appStarts");
    }
    application.settings.commit();


    // Listen to the clear stack operation
    IntentFilter filter = new IntentFilter();
    // This custom action lets other screens close the splash when the activity stack is cleared.
    filter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
    registerReceiver(finishReceiver, filter);
  }

  @Override
  public final void onDestroy()
  {
    // The ad and init timeouts are removed so they cannot fire on a destroyed activity.
    if (handler != null)
      handler.removeCallbacks(adTimeoutTask);
    if (handler != null)
      handler.removeCallbacks(initTimeoutTask);

    super.onDestroy();

    // These references are set to null after super.onDestroy. loadStartupSettings checks
    // application and listenApp for null, and routeToNextScreen skips routing when activity is
    // null.
    application = null;
    listenApp = null;
    fusedLocationClient = null;
    activity = null;

    unregisterReceiver(finishReceiver);

    // Undoes the addEventListener call in onCreate.
    RevenueCatManager.getInstance().removeEventListener(this);
  }


  @Override
  public final void onLogin(PurchaserInfo purchaserInfo)
  {
  }

  @Override
  public final void onSubscriptions(List<SkuDetails> subscriptions)
  {
  }

  @Override
  public final void onSubscriptionsError(PurchasesError error)
  {
  }

  @Override
  public final void onOfferings(Offerings offerings)
  {
    // Success and error both count as resolved, so missing offerings never block startup. The flag
    // lets only the first result trigger checkStartupReady.
    if (offeringsReady == false)
    {
      offeringsReady = true;
      checkStartupReady();
    }
  }

  @Override
  public final void onOfferingsError(PurchasesError error)
  {
    if (offeringsReady == false)
    {
      offeringsReady = true;
      checkStartupReady();
    }
  }

  @Override
  public final void onRestore(PurchaserInfo info)
  {
  }

  @Override
  public final void onRestoreError(PurchasesError error)
  {
  }

  @Override
  public final void onPurchase(Purchase purchase, PurchaserInfo purchaserInfo)
  {
  }

  @Override
  public final void onPurchaseError(PurchasesError error, boolean fromListener)
  {
  }

  @Override
  public final void onPause()
  {
    super.onPause();
  }

  @Override
  public final void onInitComplete(boolean success, boolean backgroundSuccess)
  {
    // Asks RevenueCatManager to check the "premium" entitlement and the offerings. The offerings
    // result comes back through onOfferings or onOfferingsError, which sets the last startup flag.
    ArrayList<String> entitlementIdentifiers = new ArrayList<>();
    entitlementIdentifiers.add("premium");
    RevenueCatManager.getInstance().checkSubscriptions(entitlementIdentifiers);
    RevenueCatManager.getInstance().checkOfferings();
  }

  @Override
  public final void onResume()
  {
    super.onResume();
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Swallow the menu key
    if (keyCode == KeyEvent.KEYCODE_MENU)
    {
      // Returning true consumes the menu key on this screen; every other key goes to the default
      // handling.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public final void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // The new intent is not passed to setIntent, so launchMainScreen still reads the intent the
    // activity was created with.
    if (intent != null && intent.getDataString() != null && intent.getDataString().contains("/alexa/"))
    {
      intent.getDataString();
    }
  }

  @Override
  public final void onStart() {
    // Relaunch the pending activity when coming back to this screen
    if (pendingIntent != null) {
      // A pendingIntent means this screen has already handed off once, so coming back to it
      // restarts that screen. If streaming or on-demand audio is playing, the application's launch
      // activity opens instead.
      if (application.isStreamingPlaying() == false && application.isOnDemandPlaying() == false) {
        // If not playing anything on app load, go direct to the selected activity
        startActivitySafely(pendingIntent);
      } else {
        // If playing something, go to the main home activity
        Intent passedIntent = new Intent(activity, listenApp.getLaunchActivityClass());
        startActivitySafely(passedIntent);
      }
    }
    super.onStart();
  }

  @Override
  public final void update(Observable observable, Object data)
  {
    // Call the base
    super.update(observable, data);

    if (listenApp != null)
    {
      // deleteObservers removes every observer of the init feed, not just this one, so each retry
      // has to register again.
      if (observable == listenApp.initFeed)
      {
        // Stop receiving updates from the Feed
        observable.deleteObservers();
        // Failed init data load?
        if (data != null && data instanceof Exception)
        {
          // Attempt to retry?
          initRetries++;
          // Defaults to 3
          int retries = 3;
          // The retry limit defaults to 3 when "initRetryCount" is missing or not a number. The
          // counter is raised before the comparison: failures 1 and 2 retry, and failure 3 shows
          // the no-data screen, for three attempts in all.
          try
          {
            retries = Integer.parseInt(listenApp.globalConfigFeed.getConfigValue("all", "initRetryCount"));
          }
          catch (Exception ignored)
          {
          }
          if (initRetries < retries)
          {
            // Each retry runs on a new background thread.
            new Thread(new DelayedAppInitRunnable(this)).start();
          }
          else
          {
            // Give up and show the no data screen
            showNoDataScreen();
          }
        }
        else
        {
          InitFeed feed = listenApp.initFeed;
          // Success needs both parsed data and no error flag. Anything else goes to the no-data
          // screen.
          if (feed.dataParsed && feed.error == false)
          {
            // Start the blocks and shows feeds
            listenApp.startBlocksFeed(this);
            // Completion of the blocks feed sets userDataLoaded, and completion of the shows feed
            // sets configLoaded. Both are handled further down in this method.
            listenApp.startShowsFeed2(this);

            // The video events feed is only awaited when video is enabled; otherwise that flag is
            // set here straight away.
            if (VideoManager.getInstance().isEnabled() == true)
            {
              VideoManager.getInstance().addObserver(this);
              VideoManager.getInstance().startVideoEventsFeed();
            }
            else
            {
              videoReady = true;
            }

              // Search is turned on from two feature flags in the global config for this app code.
              SearchPageManager.getInstance().setEnabled(listenApp.globalConfigFeed.getConfigValue(ApiUrls.appCode, "feat_x_search_flag"), listenApp.globalConfigFeed.getConfigValue(ApiUrls.appCode, "feat_x_search_shows_flag"));
              // Start RevenueCat
              String apiKey = listenApp.globalConfigFeed.getConfigValue(
              ApiUrls.appCode,
              listenApp.settings.getBoolean("staging") ? "revenueCatApiKey" : "revenueCatApiKeyLive"
              );
              // The "staging" setting chooses between the staging and live keys. With no key,
              // RevenueCat is not started and offerings are marked ready, so the startup gate does
              // not wait for them.
              if (apiKey != null)
              {
                RevenueCatManager.getInstance().init(apiKey, listenApp.initFeed.getBrandCode());
              }
              else
              {
                offeringsReady = true;
              }
          }
          else
          {
            // Init data did not parse, show the error screen
            if (handler != null)
              handler.removeCallbacks(initTimeoutTask);
            // The init timeout is cancelled first, because this path already ends on the no-data
            // screen.
            showNoDataScreen();
          }
        }
      }
      else if (observable == listenApp.blocksFeed)
      {
        // Each feed observer is removed after its first update, so later refreshes of that feed do
        // not run the startup gate again.
        listenApp.blocksFeed.deleteObserver(this);
        userDataLoaded = true;
        checkStartupReady();
      }
      else if (observable == listenApp.showsFeed)
      {
        listenApp.showsFeed.deleteObserver(this);
        configLoaded = true;
        checkStartupReady();
      }
      else if (observable == VideoManager.getInstance())
      {
        VideoManager.getInstance().deleteObserver(this);
        videoReady = true;
        checkStartupReady();
      }
    }
  }

  /**
   * Called after each feed or offerings result. Only the call that finds all five flags true runs
   * the body. locationResolved is already true by then, because the init feed only starts after
   * location is resolved.
   */
  public final void checkStartupReady()
  {
    boolean offers = offeringsReady;
    try
    {
      if (userDataLoaded && configLoaded && locationResolved && offers && videoReady)
      {
        listenApp.appReady = true;
        // The audience SDK starts with the config, before routing sets its identity; a logged-in
        // user's profile then sets it again
        WelredorManager.getInstance().init();
        // The user feed starts only for a logged-in user.
        if (listenApp.isUserLoggedIn())
        {
          WelredorManager.getInstance().startUserFeed();
        }
        // App is ready, continue to route to the next screen
        getSiteUrl();

        // Check if a station id was stored and set as current if found,
        // otherwise use the default deeplink station unless this is an aggregator app
        listenApp.settings.contains("lastPlayedStationId");
        // A stored last-played station id is restored first. Otherwise, apps that are not
        // aggregators use the "deepLinkDefaultStation" from the global config.
        if (listenApp.settings.contains("lastPlayedStationId"))
        {
          listenApp.settings.getString("lastPlayedStationId");
          StationManager.getInstance().setCurrentStation(listenApp.initFeed.getStation(listenApp.settings.getString("lastPlayedStationId")));
        }
        else
        {
          if (!listenApp.isAggregatorApp())
          {
            listenApp.globalConfigFeed.getConfigValue(ApiUrls.appCode, "deepLinkDefaultStation");
            StationManager.getInstance().setCurrentStation(listenApp.initFeed.getStation(listenApp.globalConfigFeed.getConfigValue(ApiUrls.appCode, "deepLinkDefaultStation")));
          }
        }
        // Remove the timeout
        if (handler != null)
        {
          // Startup has succeeded, so the 60 s no-data timeout is no longer needed.
          handler.removeCallbacks(initTimeoutTask);
        }
        // Use the init feed's deeplink if none was passed in
        DeepLinkManager.getInstance().hasLink();
        String deeplink = listenApp.initFeed.settingsItem.deeplink;
        // A deeplink from the init settings is used only when the launch intent brought none. A
        // Uri.parse failure is printed and startup carries on.
        if (!DeepLinkManager.getInstance().hasLink() && listenApp.initFeed.settingsItem.deeplink != null)
        {
          try
          {
            DeepLinkManager.getInstance().setLink(Uri.parse(listenApp.initFeed.settingsItem.deeplink));
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        // App has now been kicked off so set up the language
        String appLanguage = listenApp.initFeed.settingsItem.appLanguage;
        // The app language from the init settings is looked up in the languages feed; with no
        // language set, listenApp.language is not changed.
        if (appLanguage != null)
        {
          listenApp.language = listenApp.languagesFeed.getLanguage(appLanguage);
        }
        // Route to the next screen, showing an interstitial first when one is configured
        if (listenApp.settings.contains("firstRun") && listenApp.initFeed.adCallItem != null && listenApp.hasDfpAndroidId() && DeepLinkManager.getInstance().hasLink() == false)
        {
          // The interstitial path runs only when the "firstRun" key exists, the init feed has an
          // ad call item, an ad id is available and no deeplink is pending. The 10000 ms timeout
          // is a fallback in case the ad never finishes.
          if (handler != null)
          {
            handler.removeCallbacks(adTimeoutTask);
            handler.postDelayed(adTimeoutTask, 10000L);
          }
          runOnUiThread( new InterstitialLoadRunnable( this ));
        }
        else
        {
          routeToNextScreen();
        }
        // Pass the GDPR consent on to the tracker if it is set up
        SerendipityTracker serendipityTracker = SerendipityTracker.getInstance();
        // The stored GDPR consent is passed to the tracker only when the tracker is enabled.
        boolean consent = application.settings.getBoolean("gdprConsent");
        if (serendipityTracker.enabled)
        {
          serendipityTracker.serendipity.consentsGranted(consent);
        }

        // Initialise Obleno ads
        runOnUiThread(new OblenoInitRunnable());
      }
    }
    catch (Exception e)
    {
      // Any exception from the ready path is printed and swallowed. If it happens after the init
      // timeout was removed, nothing else moves startup forward.
      e.getMessage();
      e.printStackTrace();
    }
  }

  /**
   * Returns the tablet activity class; subclasses override this
   *
   * @return the tablet activity class
   */
  public Class getTabletActivityClass()
  {
    // onCreate stores this value in listenApp.playerClass.
    return null;
  }

  /**
   * Returns the home activity class; subclasses override this
   *
   * @return the home activity class
   */
  public Class getHomeActivityClass()
  {
    // onCreate stores this value in listenApp.onDemandServiceClass.
    return null;
  }

  /**
   * Returns the player activity class; subclasses override this
   *
   * @return the player activity class
   */
  public Class getPlayerActivityClass()
  {
    // onCreate passes this value to listenApp.updateServiceClass.
    return null;
  }

  /**
   * Returns the intro activity class; subclasses override this
   *
   * @return the intro activity class
   */
  public Class getIntroActivityClass()
  {
    // onCreate stores this value in listenApp.streamingServiceClass.
    return null;
  }

    /**
     * Returns the site url
     *
     * @return the site url
     */
    public String getSiteUrl()
    {
        // onCreate stores this value in listenApp.streamUrl; checkStartupReady also calls it.
        return null;
    }

    /**
     * Returns the app id
     *
     * @return the app id
     */
    public String getAppId()
    {
        // onCreate passes this value, along with the logo id, to setConfigLocation2.
        return null;
    }

    /**
     * Returns the logo resource id
     *
     * @return the logo resource id
     */
    public int getLogoResId()
    {
        // 0 is not a valid resource id, so a subclass has to override this before the value
        // reaches setConfigLocation2.
        return 0;
    }

}

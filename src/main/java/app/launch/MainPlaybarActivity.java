/*
 * Base activity that owns the shared play bar. It watches the application's station and
 * now-playing feeds and its player events, and redraws the bar's logo, artwork, text and play
 * button from them. Feed subscriptions are added in onResume and audioEventReceived and dropped in
 * onPause; the app listener, cast audio listener and stack-reset receiver are set up in onCreate
 * and released in onDestroy. Starting live playback goes through changeStation, which may first
 * ask for location, then for login or a region, before it stops current audio and starts the
 * stream. A five-second repeating check shows an indefinite snackbar when the network drops and
 * hides it when the network returns.
 */
package app.launch;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.mediarouter.app.MediaRouteButton;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.PremiumActivity;
import com.bratebex.listen.controller.activity.RegionActivity;
import com.bratebex.listen.controller.activity.StationMoreActivity;
import com.bratebex.listen.model.NowPlayingItem;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.google.android.gms.internal.ads.AppLog;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.StreamingApplication;

import advert.ui.ChromecastActivity;
import app.player.media.AudioEventListener;
import analytics2.AnalyticsTracker;
import analytics2.ApiUrls;
import analytics2.CastDialogFactory;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Objects;
import java.util.Observable;

import uk.co.freeradio.R;

/**
 * Subclasses inherit the play bar. Feed notifications arrive in update and player events arrive in
 * audioEventReceived, and both lead to updateNowPlaying and updatePlayerButtons.
 */
public class MainPlaybarActivity extends ChromecastActivity implements AudioEventListener {

    /**
     * Looked up from lytControls in onResume and null until then. updateNowPlaying and
     * updatePlayerButtons do nothing while it is null.
     */
    public RelativeLayout playBarLayout;
    /**
     * Cast from MainApplication.instance in onCreate. It stays null when the application was not
     * started, and the handlers check for that and return early.
     */
    public ListenMainApplication app;

    /**
     * Set to this in onResume and cleared in onPause, so it points at the foreground play-bar
     * activity, or is null when there is none.
     */
    public static MainPlaybarActivity currentInstance = null;

    /**
     * Registered for the clear-stack action in onCreate and unregistered in onDestroy.
     */
    public StackResetReceiver stackResetReceiver;

    /**
     * One instance per activity, so removeCallbacks can cancel a pending check before another is
     * posted and at most one stays queued.
     */
    public NetworkCheckRunnable networkCheckTask;
    /**
     * Result of the previous network check. The snackbar appears only when this changes from true
     * to false, so a long outage does not rebuild it every five seconds.
     */
    public boolean networkAvailable = true;
    /**
     * Non-null only while the offline snackbar is showing. It is reset to null after each dismiss
     * so a later check does not dismiss it again.
     */
    public Snackbar networkSnackbar;

    //region ACTIVITY LIFECYCLE

    public MainPlaybarActivity() {
        super();

        networkAvailable = true;

        // Created once in the constructor so onDestroy hands unregisterReceiver the same instance
        // that onCreate registered.
        stackResetReceiver = new StackResetReceiver();

        networkCheckTask = new NetworkCheckRunnable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // skip setup if the application hasn't been started
        //
        super.onCreate(savedInstanceState);
        // Returning here leaves app null, and the receiver, cast observer and listeners below are
        // not registered.
        if (application == null || !application.isStarted) {
            return;
        }

        app = (ListenMainApplication) MainApplication.instance;

        // Gives the now-playing button an accessibility label built from two localized keys, when
        // the layout has that view.
        Object topBarLayout = findViewById(R.id.btnNowPlaying);
        if (topBarLayout != null) {
            ((View) topBarLayout).setContentDescription(app.getLocalizedPair("access_playbar_button", "access_suffix_button"));
        }

        // A broadcast with this action makes StackResetReceiver finish the activity unless it is
        // the launch activity.
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
        registerReceiver(stackResetReceiver, actionFilter);

        // Small-button icons that updatePlayerButtons swaps on the play control according to
        // player state.
        pauseIconRes = R.drawable.pause_small_button;
        stopIconRes = R.drawable.stop_small_button;
        playIconRes = R.drawable.play_small_button;


        // Cast support is on only when the config has the key and its value equals "true" ignoring
        // case; a missing key leaves it false. Any exception from the config or cast lookup is
        // swallowed by the empty catch.
        try {
            chromecastEnabled = app.globalConfigFeed.hasConfigValue(
                    ApiUrls.appCode,
                    "chromecastEnabled");

            if (chromecastEnabled) {
                chromecastEnabled = app.globalConfigFeed.getConfigValue(
                        ApiUrls.appCode,
                        "chromecastEnabled").equalsIgnoreCase("true");
            }
            AppLog.debug("CC chromecastEnabled: " + chromecastEnabled);

            // The activity registers as a cast observer only when cast support is on and the cast
            // singleton reports that casting is available. Its notifications arrive in update.
            if (chromecastEnabled && AimChromecast.getInstance().isCastAvailable()) {

                AimChromecast.getInstance().addObserver(this);

            }
        } catch (Exception e) {
        }


        // The window has to draw the system bar backgrounds for setStatusBarColor to have an
        // effect; the colour is the app's primary colour.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(app.getPrimaryColor());


        // Matched by removeListener and removeAudioEventListener in onDestroy.
        app.addListener(this);
        AimChromecast.getInstance().addAudioEventListener(this);
    }

    /**
     * Undoes the feed subscriptions made in onResume and audioEventReceived and stops network
     * polling. Everything is in one try block, so a null app from a skipped onCreate ends the
     * method in the empty catch.
     */
    @Override
    public void onPause() {

        super.onPause();

        try {

            app.currentStationFeed.deleteObserver(this);

            // Sits after the first deleteObserver, so currentInstance keeps its value if that call
            // throws.
            currentInstance = null;

            app.nowPlayingFeed.deleteObserver(this);
            app.appStationsFeed.deleteObserver(this);
            app.stoppedNowPlayingFeed.deleteObserver(this);

            // Cancels the queued check so no snackbar is built while the activity is paused.
            // onResume posts a new check.
            handler.removeCallbacks(networkCheckTask);

            // The snackbar is indefinite, so without this dismiss it would stay until a later
            // check found the network again.
            if (networkSnackbar != null) {
                networkSnackbar.dismiss();
                networkSnackbar = null; //When it's dismissed, set to null
            }

        } catch (Exception e) {
        }

    }

    /**
     * Releases what onCreate registered. When onCreate returned early, app is null, the first call
     * throws, and the empty catch ends the method.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            app.removeListener(this);
            AimChromecast.getInstance().removeAudioEventListener(this);

            unregisterReceiver(stackResetReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * A notification from any of the three feeds listed here redraws the whole play bar. Other
     * observables, such as the cast singleton, are handled only by the parent. A null app means
     * onCreate returned early, so nothing is redrawn.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (app == null)
            return;
        else if (observable == app.stoppedNowPlayingFeed) {
            AppLog.debug("observable == listenApp.nowPlayingStoppedFeed");
            updateNowPlaying();
        } else if (observable == app.appStationsFeed)
        {
            AppLog.debug("observable == listenApp.appStationsFeed");

            updateNowPlaying();
        } else if (observable == app.currentStationFeed) {
            AppLog.debug("observable == listenApp.currentStationFeed");
            updateNowPlaying();

        }
    }

    /**
     * Only request code 1241 is handled. Whatever the grant result, it goes on to play the station
     * stored in app.previousStation.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1241: {
                if (grantResults.length > 0) {
                    int locPerm = grantResults[0];
                }


                resumePendingStation();
                break;
            }
        }
    }


    /**
     * Rebuilds the play bar each time the activity comes to the front. It tints the bar,
     * subscribes to the current-station feed, redraws, chooses which control set is visible and
     * restores the play button state.
     */
    @Override
    public void onResume() {
        super.onResume();

        currentInstance = this;

        try {
            tint();

            // Must be found before updateNowPlaying runs, because that method draws nothing while
            // playBarLayout is null.
            playBarLayout = (RelativeLayout) findViewById(R.id.lytControls);

            app.currentStationFeed.addObserver(this);

            updateNowPlaying();

            RelativeLayout lytPodcastControls = (RelativeLayout) findViewById(R.id.lytPodcastControls);
            RelativeLayout lytRadioControls = (RelativeLayout) findViewById(R.id.lytRadioControls);
            RelativeLayout lytRadioSeekableControls = (RelativeLayout) findViewById(R.id.lytRadioSeekableControls);
            // On-demand playback shows only the podcast controls. Otherwise HLS streams get the
            // seekable radio controls and other streams get the plain radio controls.
            if (lytPodcastControls != null && lytRadioControls != null) {
                if (application.isOnDemandPlaying()) {
                    lytPodcastControls.setVisibility(View.VISIBLE);
                    lytRadioControls.setVisibility(View.GONE);
                    lytRadioSeekableControls.setVisibility(View.GONE);
                } else {
                    lytPodcastControls.setVisibility(View.GONE);
                    lytRadioControls.setVisibility(View.VISIBLE);

                    // Overrides the VISIBLE set on the line above: an HLS stream hides the plain
                    // radio controls.
                    lytRadioControls.setVisibility(StationManager.getInstance().isHls() ? View.GONE : View.VISIBLE);
                    lytRadioSeekableControls.setVisibility(StationManager.getInstance().isHls() ? View.VISIBLE : View.GONE);
                }
            }

            // While nothing is playing, the bar follows the app stations feed for an app station
            // and the stopped now-playing feed for any other station.
            if (!app.isPlaying()) {

                if (app.isCurrentStationAppStation()) {
                    app.appStationsFeed.deleteObserver(this);
                    app.appStationsFeed.addObserver(this);

                } else {
                    app.stoppedNowPlayingFeed.addObserver(this);

                }
            }

            // Live playback counts as playing only when there is no streaming binder or its
            // keepAlive flag is off. Otherwise an on-demand item that is playing and not paused
            // sets the on-demand state to PLAYING. Both paths redraw the play button.
            if (app.isPlaying() && (application.streamingBinder == null || !application.streamingBinder.keepAlive)) {

                app.lastPlayerState = StreamingApplication.PlayerState.PLAYING;
                updatePlayerButtons(app.lastPlayerState);

            } else if (application.isOnDemandPlaying() && !(application.onDemandBinder != null && application.onDemandBinder.paused)) {
                app.onDemandPlayerState = StreamingApplication.PlayerState.PLAYING;
                updatePlayerButtons(app.onDemandPlayerState);

            }
        } catch (Exception e) {
        }


        // Records the current state first, so the first scheduled check shows the snackbar only if
        // the network drops after resume. The check runs five seconds from now.
        networkAvailable = util.NetworkUtils.isNetworkAvailable(this);
        // handler comes from the parent. removeCallbacks runs first so that a second resume does
        // not queue a duplicate check.
        if (handler != null) {
            handler.removeCallbacks(networkCheckTask);

            handler.postDelayed(networkCheckTask, 5000);
        }

    }

    //endregion

    //region AUTH

    public boolean authPageLoaded = false;

    /**
     * Loads the configured hiddenWebViewLoginUrl into the hidden webHidden view with the app's
     * authorization header. It runs on the UI thread because WebView requires that. It does
     * nothing without an authorization value or when the layout lacks the view.
     */
    public final void loadHiddenWebView() {
        AppLog.debug("AUTH loadHiddenWebView()");

        runOnUiThread(new Runnable() {

            @SuppressLint("SetJavaScriptEnabled")
            public void run() {

                String xAuthorization = app.getXAuthorization();
                if (xAuthorization == null)
                    return;

                WebView audioWebView = (WebView) findViewById(R.id.webHidden);

                if (audioWebView != null) {


                    final WebSettings webSettings = audioWebView.getSettings();
                    // JavaScript and DOM storage are enabled for pages loaded into this view.
                    webSettings.setJavaScriptEnabled(true);

                    webSettings.setDomStorageEnabled(true);

                    AuthWebViewClient audioWebViewClient = new AuthWebViewClient();

                    audioWebView.setWebViewClient(audioWebViewClient);


                    // APP_VIEW goes with every request from this view. Authorization goes with
                    // this first load, and later only with navigations whose origin matches the
                    // login URL.
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("APP_VIEW", "true");

                    AppLog.debug("AUTH Adding Authorization header");
                    headers.put("Authorization", xAuthorization);

                    String hiddenWebviewUrl = app.globalConfigFeed.getConfigValue("all", "hiddenWebViewLoginUrl");
                    AppLog.debug("AUTH hiddenWebViewLoginUrl: " + hiddenWebviewUrl);

                    audioWebView.loadUrl(hiddenWebviewUrl, headers);
                }
            }
        });
    }

    /**
     * Keeps all navigation inside the hidden view, adds the headers again on each load, and
     * reports the first finished page.
     */
    public final class AuthWebViewClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {

            AppLog.debug("AUTH shouldOverrideUrlLoading(view, " + url + ")");

            if (url.contains("http")) {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("APP_VIEW", "true");

                String xAuthorization = app.getXAuthorization();
                if (xAuthorization != null && isLoginOrigin(url)) {

                    AppLog.debug("AUTH Adding Authorization header");
                    headers.put("Authorization", xAuthorization);
                }

                view.loadUrl(url, headers);
            }

            return true;
        }

        /**
         * Compares scheme and host ignoring case, and port exactly; paths and queries are ignored.
         * Uri.getPort returns -1 when no port is written, so an explicit :443 does not match a URL
         * that leaves the port implied. A missing config value, a null URL, or a login URL with no
         * host or scheme gives false.
         */
        private boolean isLoginOrigin(String url) {
            String loginUrl = app.globalConfigFeed.getConfigValue("all", "hiddenWebViewLoginUrl");
            if (loginUrl == null || url == null) {
                return false;
            }
            Uri target = Uri.parse(url);
            Uri login = Uri.parse(loginUrl);
            return login.getHost() != null
                    && login.getHost().equalsIgnoreCase(target.getHost())
                    && login.getScheme() != null
                    && login.getScheme().equalsIgnoreCase(target.getScheme())
                    && login.getPort() == target.getPort();
        }


        @Override
        public final void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {

            // Errors are only logged. They do not retry the load and do not reset authPageLoaded.
            AppLog.error("AUTH Error: " + error.toString());
        }


        /**
         * This class never resets authPageLoaded, so onAuthPageLoaded runs only for the first page
         * that finishes, whether that page is the login URL or a redirect.
         */
        @Override
        public final void onPageFinished(WebView view, String url) {

            AppLog.debug("AUTH onPageFinished(view, " + url + ")");

            if (!authPageLoaded) {

                authPageLoaded = true;

                onAuthPageLoaded();
            }
        }
    }

    /**
     * Empty hook for subclasses, called by AuthWebViewClient when the first hidden page finishes.
     */
    public void onAuthPageLoaded() {
    }

    //endregion

    //region SCREEN

    /**
     * Applies the station colour to the play bar and tints the buffering spinners white.
     */
    public void tint() {
        AppLog.debug("TIN tint()");

        if (app != null) {

            RelativeLayout lytControls = (RelativeLayout) findViewById(R.id.lytControls);
            if (lytControls != null) {

                // refreshStationTheme runs before stationColor is read, so the bar takes the
                // current station's colour.
                app.refreshStationTheme();
                lytControls.setBackgroundColor(app.stationColor);
            }

            // Set listenBar buffering spinner colors.
            //
            ProgressBar prgBuffering = (ProgressBar) findViewById(R.id.prgBuffering);
            if (prgBuffering != null) {
                if (prgBuffering.getIndeterminateDrawable() != null) {
                    // SRC_IN keeps the spinner's shape and replaces its colour with white.
                    prgBuffering.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                }
            }

            // Set podcast buffering spinner colors.
            ProgressBar prgPodcastBuffering = (ProgressBar) findViewById(R.id.prgPodcastBuffering);
            if (prgPodcastBuffering != null) {
                if (prgPodcastBuffering.getIndeterminateDrawable() != null) {
                    // The podcast spinner gets the same white tint.
                    prgPodcastBuffering.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                }
            }
        }

    }

    /**
     * Darken the given colour to 80% brightness
     */
    public final int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales only the HSV value by 0.8: a value of 1.0 becomes 0.8 and 0.5 becomes 0.4, while
        // hue and saturation stay the same. colorToHSV drops alpha and HSVToColor returns an
        // opaque colour, so any transparency is lost.
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);

        return color;
    }

    /**
     * After delay milliseconds on the main looper, opens the premium screen with a slide-up
     * transition if at least one premium package is available. Otherwise it shows a long toast
     * with the localized purchase error, with #ERROR_CODE# replaced by "No packages". Failures in
     * the delayed block are swallowed.
     */
    public final void openPremiumDelayed(final int delay) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            public void run() {

                try {
                    if (RevenueCatManager.getInstance().countPremiumPackages() > 0) {
                        Intent intent = new Intent(activity, PremiumActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.transition_slide_up, R.anim.transition_nothing);
                    } else {
                        String errorText = app.getLocalizedString("rc_purchase_error").replace("#ERROR_CODE#", "No packages");
                        Toast.makeText(activity, errorText, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }
        }, delay);
    }

    //endregion

    //region REGION

    public void dismiss() {
        // Finishes the activity, running any shared-element return transition first.
        finishAfterTransition();
    }

    /**
     * Passes the station id and whether the request came from settings. The result comes back with
     * request code 1237 to onActivityResult, which only calls the parent.
     */
    public final void openRegionSelection(StationItem station, boolean fromSettings) {

        Intent regionActivityIntent = new Intent(activity, RegionActivity.class);
        regionActivityIntent.putExtra("stationId", station.getId());
        regionActivityIntent.putExtra("fromSettings", fromSettings);

        startActivityForResult(regionActivityIntent, 1237);
    }

    //endregion

    //region PERMISSIONS

    public final boolean hasLocationPermission() {

        // Returns true when fine location is granted or when RequestedLocationPermission has been
        // stored. Once the dialog has been shown, later checks pass even if the user refused. With
        // a null app it returns false.
        boolean hasLocationPermission = false;

        if (app != null) {

            // A result of 0 is PackageManager.PERMISSION_GRANTED.
            hasLocationPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == 0);
            boolean permissionRequested = app.settings.getBoolean("RequestedLocationPermission");
            hasLocationPermission = hasLocationPermission || permissionRequested;
        }

        return hasLocationPermission;
    }

    /**
     * Shows the explanation dialog only when hasLocationPermission is false. Otherwise it plays
     * the pending station straight away.
     */
    public final void requestLocationPermission() {

        boolean hasLocationPermission = app.settings.getBoolean("RequestedLocationPermission");

        if (!hasLocationPermission()){
            // The flag is committed before the dialog appears, so the next check passes whatever
            // the user chooses, even if the activity goes away while the dialog is open.
            app.settings.putBoolean("RequestedLocationPermission", true);
            app.settings.commit();

            // display dialog explaining need for location permission
            //
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.ListenDialogTheme)
                    .setTitle(app.getLocalizedString("location_permission_dialog_title"))
                    .setMessage(app.getLocalizedString("NSLocationWhenInUseUsageDescription"));

            dialog.setPositiveButton(app.getLocalizedString("location_permission_dialog_ok"), new LocationPermissionListener(this));
            dialog.setNegativeButton(app.getLocalizedString("location_permission_dialog_cancel"), new DismissListener(this));

            dialog.create().show();
        } else {
            resumePendingStation();
        }
    }

    /**
     * Plays the station that the permission or login steps stored in app.previousStation, then
     * clears that field. When nothing is stored it does nothing.
     */
    public final void resumePendingStation() {
        Objects.toString(app.previousStation);
        if (app.previousStation != null) {
            changeStation(app.previousStation, null);
            app.previousStation = null;
        }
    }

    /**
     * The location check must pass before the parent toggles playback. If it does not pass, the
     * current station is stored so resumePendingStation can play it after the dialog.
     */
    @Override
    public void onPlayStopButtonListener(View v) {

        if (app != null) {

            if (!hasLocationPermission())
            {
                app.previousStation = app.currentStation;
                requestLocationPermission();
            } else {
                super.onPlayStopButtonListener(v);
            }
        }
    }

    /**
     * Uses the same location check. After it passes, only HLS streams are handled here: a playing
     * stream is paused and a stopped one is started with sendStreamStart. Non-HLS streams are left
     * as they are.
     */
    public void onRadioPlayStopButtonListener(View v) {

        if (app != null) {

            if (!hasLocationPermission())
            {
                app.previousStation = app.currentStation;
                requestLocationPermission();
            } else {

                if (StationManager.getInstance().isHls()) {

                    if (app.isPlaying()) {

                        app.pausePlayer();

                    } else if (app.isPlaying()) {

                        app.stopPlayer();
                    } else {

                        app.sendStreamStart();
                    }
                }
            }
        }
    }

    /**
     * If an on-demand item is playing or its binder is paused, replay is called. Otherwise
     * playback is stopped and resumed from position 0.
     */
    public void onPodcastPlayStopButtonListener(View v) {

        AppLog.debug("NOW onPodcastPlayStopButtonListener()");
        if (application != null) {
            AppLog.debug("NOW isOnDemandPlaying(): " + application.isOnDemandPlaying());
            AppLog.debug("NOW isOnDemandPaused(): " + (application.onDemandBinder != null && application.onDemandBinder.paused));

            AppLog.debug("NOW playlistIdx: " + app.playlistIndex);

            if (application.isOnDemandPlaying() || (application.onDemandBinder != null && application.onDemandBinder.paused)) {

                application.replay();

            } else {

                application.stopPlayback();
                application.resumeAt(0);
            }
        }
    }

    //endregion

    @Override
    public void audioEventReceived(AudioEvent event) {

        // Ignores events until the app is ready and started. Every event first redraws the play
        // button. Live and seekable live streams then handle METADATA, PLAYING and STOPPED, and
        // on-demand states need no further work.
        if (app == null || !app.appReady || !app.isStarted)
            return;

        updatePlayerButtons(event.state);

        if (event.type == AudioEvent.AudioType.ON_DEMAND) {
            // Handle on-demand events here.
            //
            switch (event.state) {
                case BUFFERING:
                    break;

                case PLAYING:
                    break;

                case PAUSED:
                case STOPPED:
                    break;

                default:
                    break;
            }
        } else if (event.type == AudioEvent.AudioType.LIVE || event.type == AudioEvent.AudioType.LIVE_SEEKABLE) {
            switch (event.state) {
                case IDLE:
                    break;

                case BUFFERING:
                    break;

                case METADATA:
                    // Handle in-stream events here.
                    //
                    AppLog.debug("metadata: " + event.data.getString("metadata"));
                    // The metadata string is parsed into a key-value map. An in-stream launch runs
                    // only while the app is in the foreground and only when the duration,
                    // insertion type and context keys are all present.
                    HashMap<String, String> hashMetadata = androidx.compose.ui.platform.StreamAddresses.jsonMembers(event.data.getString("metadata"));

                    String durationMs = hashMetadata.get("durationMilliseconds");
                    String insertionType = hashMetadata.get("insertionType");
                    String context = hashMetadata.get("oblenoContext");

                    // If in foreground...
                    //
                    if (MainApplication.inForeground) {

                        if (durationMs != null && insertionType != null && context != null) {
                            // runOnUiThread runs the task at once when the caller is already on
                            // the UI thread, and otherwise queues it there.
                            runOnUiThread(new InStreamLaunchRunnable(this, durationMs, insertionType, context));
                        }
                    }


                    break;

                // While playing, updates come from the stopped now-playing feed and no longer from
                // the app stations feed.
                case PLAYING:
                    app.appStationsFeed.deleteObserver(this);

                    app.stoppedNowPlayingFeed.addObserver(this);

                    break;

                // On stop, an app station switches the bar to the app stations feed and drops the
                // other feed; any other station uses the stopped now-playing feed. One redraw
                // follows so the change shows right away.
                case STOPPED:
                    if (app.isCurrentStationAppStation()) {

                        app.appStationsFeed.deleteObserver(this);
                        app.appStationsFeed.addObserver(this);

                        app.stoppedNowPlayingFeed.deleteObserver(this);

                    } else {
                        app.appStationsFeed.deleteObserver(this);

                        app.stoppedNowPlayingFeed.addObserver(this);

                    }

                    updateNowPlaying();


                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Each registered activity finishes itself unless its class equals the app's launch activity
     * class, so the broadcast trims the stack back to the launch screen.
     */
    public final class StackResetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {


            if (activity.getClass() != app.getLaunchActivityClass()) {


                finish();
            }
        }
    }

    /**
     * Clears any items the parent inflated and replaces them with empty_menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.clear();
        getMenuInflater().inflate(R.menu.empty_menu, menu);

        return true;
    }

    /**
     * Home finishes the activity. Returning true for every item marks each selection as handled,
     * so the parent never sees it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Back pops one fragment when more than one is on the back stack, and otherwise finishes;
     * either way the key is consumed. For example, two entries become one, and a single entry
     * finishes the activity. DPAD_DOWN breaks out of the switch and goes to the parent like any
     * other key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;
            case KeyEvent.KEYCODE_BACK:


                int fragCnt = getSupportFragmentManager().getBackStackEntryCount();

                if (fragCnt > 1) {

                    getSupportFragmentManager().popBackStack();

                } else {
                    finish();

                }


                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Results for the request codes this class starts (1234, 1237, 1240) are all passed only to
     * the parent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //region CHROMECAST

    public final void setupChromecastMenu(Menu menu) {

        // Reads the cast flag the same way as onCreate. The route button is attached only when the
        // flag is true and the menu has the media route item, and the button's dialogs come from
        // CastDialogFactory.
        chromecastEnabled = app.globalConfigFeed.hasConfigValue(ApiUrls.appCode, "chromecastEnabled");

        if (chromecastEnabled) {
            chromecastEnabled = app.globalConfigFeed.getConfigValue(ApiUrls.appCode, "chromecastEnabled").equalsIgnoreCase("true");
        }
        AppLog.debug("CC chromecastEnabled: " + chromecastEnabled);

        if (chromecastEnabled && menu.findItem(R.id.media_route_menu_item) != null) {
            AppLog.debug("CC chromecastEnabled && menu.findItem(com.renvolia.framework.R.id.media_route_menu_item) != null");

            AimChromecast.getInstance().setUpMediaRouteButton(menu);

            MediaRouteButton mediaRouteButton = (MediaRouteButton) menu.findItem(R.id.media_route_menu_item).getActionView();
            mediaRouteButton.setDialogFactory(new CastDialogFactory());
        }
    }

    //endregion

    //region SCREEN

    public void updateNowPlaying() {
        // The work is posted to playBarLayout so the views are changed on the UI thread whatever
        // thread called this. Nothing is drawn before onResume finds the bar, and exceptions
        // inside the posted block are swallowed.
        AppLog.debug("updateNowPlaying()");

        if (playBarLayout != null) {

            playBarLayout.post(new Runnable() {

            public void run() {

                try {

                    if (app != null && application != null) {

                        final ImageView background = (ImageView) playBarLayout.findViewById(R.id.imgStation);
                        final ImageView stationImage = (ImageView) playBarLayout.findViewById(R.id.imgNowPlaying);
                        final ImageView speakerImage = (ImageView) playBarLayout.findViewById(R.id.imgSpeaker);
                        final TextView stationText = (TextView) playBarLayout.findViewById(R.id.txtNowPlayingLine1);
                        final TextView nowPlayingText = (TextView) playBarLayout.findViewById(R.id.txtNowPlayingLine2);

                        // An empty on-demand playlist means live radio: the bar shows the selected
                        // station, or a prompt to choose one. A non-empty playlist shows the item
                        // at playlistIndex.
                        if (app.onDemandPlaylist.size() == 0) { //not showing on-demand playlist

                            if (app.currentStation != null) { //a station is selected

                                playBarLayout.findViewById(R.id.lytNoStation).setVisibility(View.GONE);

                                playBarLayout.findViewById(R.id.lytRadioControls).setVisibility(StationManager.getInstance().isHls() ? View.GONE : View.VISIBLE);
                                playBarLayout.findViewById(R.id.lytRadioSeekableControls).setVisibility(StationManager.getInstance().isHls() ? View.VISIBLE : View.GONE);
                                playBarLayout.findViewById(R.id.lytPodcastControls).setVisibility(View.GONE);

                                // The live pulse is visible only for live content, but the
                                // animation is started either way.
                                speakerImage.setVisibility(StationManager.getInstance().isLive() ? View.VISIBLE : View.GONE);
                                speakerImage.setImageResource(R.drawable.anim_live_pulse_white);

                                AnimationDrawable liveAnim = (AnimationDrawable) speakerImage.getDrawable();
                                liveAnim.setVisible(true, true);

                                liveAnim.start();

                                background.setVisibility(View.VISIBLE);

                                // The station list item supplies the show image and show info. It
                                // comes from the app stations feed instead when the current
                                // station is an app station.
                                StationListItem playingStation = app.currentStationFeed.getStationListItem(app.currentStation.getId());

                                if (app.isCurrentStationAppStation()) {
                                    playingStation = app.appStationsFeed.getStationListItem(app.currentStation.getId());
                                }

                                NowPlayingItem nowPlaying;
                                nowPlaying = app.getCurrentNowPlaying();

                                AppLog.debug("stationListenBarLogo: " + app.currentStation.getLogoUrl());
                                Glide.with(MainPlaybarActivity.this).load(app.currentStation.getLogoUrl()).apply(new RequestOptions()).into(background);

                                String playingStationImage = app.currentStation.getHeroUrl();
                                String playingStationInfo = app.currentStation.getDescription();

                                // If a now-playing item exists, its event image and track info are
                                // used, each falling back to the station's hero image and
                                // description. Otherwise the station list item's show image and
                                // info are used, with the image falling back to the hero. For
                                // example, a now-playing item with track info but no small image
                                // shows the hero image with that track info.
                                if (nowPlaying != null) {

                                    playingStationImage = nowPlaying.eventImageUrlSmall;

                                    if (playingStationImage == null) {
                                        playingStationImage = app.currentStation.getHeroUrl();
                                    }

                                    playingStationInfo = nowPlaying.getTrackInfo();
                                    if (playingStationInfo == null) {

                                        playingStationInfo = app.currentStation.getDescription();
                                    }

                                } else  if (playingStation != null) {

                                    playingStationImage = playingStation.getShowImageUrl() != null ? playingStation.getShowImageUrl() : app.currentStation.getHeroUrl();
                                    playingStationInfo = playingStation.getShowInfo();
                                }

                                // The image and both text lines are rewritten only when the info
                                // is null or differs from the text already shown, so an unchanged
                                // update does not load the same image again.
                                if (playingStationInfo == null || !playingStationInfo.equals(nowPlayingText.getText().toString())) {

                                    if (playingStationImage != null) {

                                        Glide.with(MainPlaybarActivity.this).load(playingStationImage).apply(new RequestOptions()).into(stationImage);
                                    }
                                    stationText.setText(app.getDisplayStationName());
                                    // A TextView with marquee ellipsizing scrolls only while it is
                                    // selected.
                                    stationText.setSelected(true);

                                    nowPlayingText.setText(playingStationInfo);
                                    nowPlayingText.setSelected(true);
                                }

                                app.updateNowPlayingInfo();
                            } else { //choose a station

                                speakerImage.setVisibility(View.GONE);

                                playBarLayout.findViewById(R.id.lytNoStation).setBackgroundColor(app.getBrandColor());
                                playBarLayout.findViewById(R.id.lytNoStation).setVisibility(View.VISIBLE);

                                final TextView txtNoStationInfo = (TextView) playBarLayout.findViewById(R.id.txtNoStationInfo);
                                txtNoStationInfo.setText(app.getLocalizedString("main_playbar_no_station"));
                            }

                        } else { //on-demand content is playing

                            speakerImage.setVisibility(View.GONE);
                            playBarLayout.findViewById(R.id.lytNoStation).setVisibility(View.GONE);

                            playBarLayout.findViewById(R.id.lytRadioControls).setVisibility(View.GONE);
                            playBarLayout.findViewById(R.id.lytRadioSeekableControls).setVisibility(View.GONE);
                            playBarLayout.findViewById(R.id.lytPodcastControls).setVisibility(View.VISIBLE);
                            background.setVisibility(View.GONE);

                            // playlistIndex must be a valid index into onDemandPlaylist.
                            OnDemandItem nowPlaying = app.onDemandPlaylist.get(app.playlistIndex);
                            if (nowPlaying != null) {
                                if (nowPlaying.imageUrl != null) {
                                    Glide.with(MainPlaybarActivity.this).load(nowPlaying.imageUrl).apply(new RequestOptions()).into(stationImage);
                                } else { //add a default image

                                    // When the item has no image, the hero image of the station
                                    // named by the deepLinkDefaultStation config value is used
                                    // instead.
                                    String imageUrl = app.initFeed.getStation(app.globalConfigFeed.getConfigValue(
                                            ApiUrls.appCode,
                                            "deepLinkDefaultStation")).getHeroUrl();
                                    Glide.with(MainPlaybarActivity.this).load(imageUrl).apply(new RequestOptions()).into(stationImage);
                                }

                                stationText.setText(nowPlaying.title);
                                nowPlayingText.setText(nowPlaying.description);
                                nowPlayingText.setSelected(true);
                            }
                        }

                        // Both branches pass onDemandPlayerState, but updatePlayerButtons reads
                        // lastPlayerState for live radio.
                        updatePlayerButtons(app.onDemandPlayerState);


                        // Applies the station colour and spinner tints again after the redraw.
                        tint();
                    }

                } catch (Exception e) {
                }
            }
        });
        }
    }

    //endregion

    //region NETWORK CHECK

    public final class NetworkCheckRunnable implements Runnable {
        /**
         * Each run compares current connectivity with the previous result. A drop from available
         * to unavailable shows an indefinite snackbar with an OK action; any available result
         * dismisses a showing snackbar. The result is stored, then the next check is queued. For
         * example, the sequence true, false, false, true shows the snackbar on the second check
         * and hides it on the fourth.
         */
        @Override
        public final void run() {
            if (app != null) {
                boolean isAvailable = util.NetworkUtils.isNetworkAvailable(MainPlaybarActivity.this);//if network checks reveal no network
                if (!isAvailable && networkAvailable) {
                    // Build and display Snackbar
                    //
                    String text = app.getLocalizedString("network_error");
                    // Anchored to the view with id root in the current layout.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.root),
                            text,
                            BaseTransientBottomBar.LENGTH_INDEFINITE);

                    snackbar.setActionTextColor(Color.WHITE);
                    networkSnackbar = snackbar;

                    snackbar.setAction(app.getLocalizedString("ok"), new DialogCloseListener(MainPlaybarActivity.this));
                    networkSnackbar.show();
                } else if (isAvailable) {
                    if (networkSnackbar != null) { //if network checks reveal network

                        networkSnackbar.dismiss();
                        networkSnackbar = null; //When it's dismissed, set to null
                    }
                }
                networkAvailable = isAvailable;

                // Posting again from inside run keeps polling until onPause removes the callback.
                // With a null app nothing is posted and the chain stops.
                scheduleNetworkCheck(MainPlaybarActivity.this);

            }
        }
    }

    /**
     * Cancels any queued check for the activity and queues one five seconds later, so at most one
     * is pending. Without a handler nothing is scheduled.
     */
    public static void scheduleNetworkCheck(MainPlaybarActivity activity) {
        if (activity.handler != null) {
            activity.handler.removeCallbacks(activity.networkCheckTask);
            activity.handler.postDelayed(activity.networkCheckTask, 5000);
        }
    }


    /**
     * Posts the update to the play bar. With on-demand items it sets the podcast button from the
     * given state. For live radio it reads app.lastPlayerState and uses the seekable radio button
     * and spinner for HLS. Nothing happens until playBarLayout is set.
     */
    public final void updatePlayerButtons(final StreamingApplication.PlayerState state) {

        try {
            if (playBarLayout != null) {
                playBarLayout.post(new Runnable() {
                    public void run() {

                        try {
                            if (app != null) {

                                if (app.onDemandPlaylist.size() > 0) {

                                    ImageButton playerPlayStop = (ImageButton) playBarLayout.findViewById(R.id.btnPodcastPlayerPlayStop);

                                    ProgressBar bufferingProgress = (ProgressBar) playBarLayout.findViewById(R.id.prgPodcastBuffering);

                                    // set images
                                    AppLog.debug("AUD state: " + state.name());
                                    switch (state) {
                                        case PLAYING:
                                        case PROGRESS:
                                            bufferingProgress.setVisibility(View.GONE);
                                            playerPlayStop.setImageResource(pauseIconRes);

                                            playerPlayStop.setContentDescription(getString(R.string.talkback_pause_button));

                                            break;
                                        case BUFFERING:
                                            bufferingProgress.setVisibility(View.VISIBLE);
                                            // The button icon is blanked while the buffering
                                            // spinner is visible.
                                            playerPlayStop.setImageResource(blankIconRes);

                                            playerPlayStop.setContentDescription(getString(R.string.talkback_buffering_button));

                                            break;
                                        case IDLE:
                                        case PAUSED:
                                        case STOPPED:
                                            bufferingProgress.setVisibility(View.GONE);
                                            playerPlayStop.setImageResource(playIconRes);

                                            playerPlayStop.setContentDescription(getString(R.string.talkback_play_button));

                                            break;
                                    }

                                } else {
                                    ImageButton playerPlayStop = (ImageButton) playBarLayout.findViewById(R.id.btnPlayerPlayStop);

                                    ProgressBar bufferingProgress = (ProgressBar) playBarLayout.findViewById(R.id.prgBuffering);

                                    if (StationManager.getInstance().isHls()) {
                                        playerPlayStop = (ImageButton) playBarLayout.findViewById(R.id.btnRadioPlayerPlayStop);

                                        bufferingProgress = (ProgressBar) playBarLayout.findViewById(R.id.prgRadioBuffering);
                                    }
                                    // set images
                                    switch (app.lastPlayerState) {
                                        // PROGRESS leaves the live button and spinner as they are.
                                        case PROGRESS:

                                            break;
                                        case PLAYING:
                                            bufferingProgress.setVisibility(View.GONE);
                                            // HLS streams show pause because
                                            // onRadioPlayStopButtonListener pauses them; other
                                            // streams show stop.
                                            if (StationManager.getInstance().isHls()) {
                                                playerPlayStop.setImageResource(pauseIconRes);

                                            } else {
                                                playerPlayStop.setImageResource(stopIconRes);

                                            }

                                            break;
                                        case BUFFERING:
                                            bufferingProgress.setVisibility(View.VISIBLE);
                                            // As for on-demand, the icon is blanked while the
                                            // spinner shows.
                                            playerPlayStop.setImageResource(blankIconRes);

                                            break;

                                        case IDLE:
                                        case PAUSED:
                                        case STOPPED:
                                            bufferingProgress.setVisibility(View.GONE);
                                            playerPlayStop.setImageResource(playIconRes);

                                            break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
        }

    }

    //endregion

    //region CHANGE STATION

    public final void changeStation(final StationItem newStation, final String trigger) {
        // Checks a station request in this order. Without location permission it stores the
        // station and asks. A station with the same id that is already playing is left alone. A
        // login-only station opens login when the user is signed out and no preview was requested.
        // Any other located station starts playing, and a station without a location opens region
        // selection.
        AppLog.debug("LOG changeStation()");

        try {


            AppLog.debug("LOG newStation: " + newStation.toString());
            AppLog.debug("LOG fromSettings: " + false);

            if (app != null) {
                AppLog.debug("LOG listenApp.isPlaying(): " + app.isPlaying());

                if (!hasLocationPermission()) {

                    app.previousStation = newStation;
                    requestLocationPermission();
                } else if (app.currentStation != null && newStation.getId().equals(app.currentStation.getId()) && app.isPlaying()) {

                    // No change in current station

                    if (!app.isPlaying()) {
                        app.sendStreamStart();
                    }

                } else if (newStation.isLocationSet()) {

                    // Stores the station in app.previousStation and opens login with request code
                    // 1234, passing the station's login message.
                    if (!app.isUserLoggedIn() && newStation.isLoginRequired() && app.audioPreviewRequested == false) {

                        AppLog.debug("LOG Start LoginActivity...");
                        app.previousStation = newStation;

                        Intent loginIntent = new Intent(this, LoginActivity.class);
                        loginIntent.putExtra("fromStation", true);
                        loginIntent.putExtra("incentiveText", newStation.getLoginMessage());


                        startActivityForResult(loginIntent, 1234);
                    } else {

                        // Sets the current station to the init feed's entry for this id and clears
                        // the old now-playing item.
                        StationManager.getInstance().setCurrentStation(app.initFeed.getStation(newStation.getId()));

                        app.nowPlayingFeed.clearItem();

                        AnalyticsTracker.getInstance().logEvent("station list", "play", app.currentStation.getId(), 0);

                        app.updateFeaturedStations();

                        // update app's last-played station ID when user selects a new station from station list
                        //
                        app.settings.putString("lastPlayedStationId", app.currentStation.getId());
                        app.settings.remove("lastPlayedOd");
                        app.settings.commit();

                        // Stops current playback and empties the on-demand playlist with the index
                        // at 0. The empty playlist is what makes updateNowPlaying and
                        // updatePlayerButtons take their live-radio branches.
                        app.stopPlayback();
                        app.skipBack();

                        app.onDemandPlaylist.clear();
                        app.playlistIndex = 0;

                        app.skipForward();

                        app.resetPlayerState();

                        // Passes both the high- and low-quality URLs with the station manager's HQ
                        // flag, then sends the stream start.
                        boolean isHQ = StationManager.getInstance().isHq();
                        AppLog.debug("HQ/LQ: HQ: " + isHQ);
                        app.playStream(app.currentStation.getRootAttribute("name"), app.currentStation.getDescription(),
                                app.currentStation.getHqUrl(),
                                app.currentStation.getLqUrl(),
                                isHQ);
                        app.sendStreamStart();

                        // After playback starts, the trigger is passed to MainScreenRunnable on
                        // the UI thread.
                        runOnUiThread(new MainScreenRunnable(this, trigger));

                    }
                } else {
                    AppLog.debug("STA1 RegionActivity");
                    // A station without a location goes to region selection, flagged as not coming
                    // from settings.
                    openRegionSelection(newStation, false);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    //endregion

    public final void openStationMore(String stationId) {

        // Opens the station detail screen for the id with request code 1240. Its result goes to
        // onActivityResult, which only calls the parent.
        Intent stationMoreIntent = new Intent(activity, StationMoreActivity.class);
        stationMoreIntent.putExtra("stationId", stationId);

        startActivityForResult(stationMoreIntent, 1240);
    }
}

/*
 * Runs the main screen: a five-tab bottom bar (home, stations, shows, my list, settings) whose tab
 * roots and pushed pages share one fragment container, plus the toolbar, first-run hints, consent
 * banner and startup prompts. onCreate builds the views and shows the home tab; consentReady later
 * finishes startup by choosing a station and resuming playback, or hands off a pending deep link.
 * handleDeepLink routes DeepLinkManager's current link, and episode links complete in update(),
 * which also handles logout, init and premium-status feeds. The back stack keeps one root_fragment
 * entry per tab, so a count above one means pages are stacked on the tab root.
 */
package com.bratebex.listen.controller.activity;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AlexaPromotionManager;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.AudiblesFeed;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.DeepLink;
import com.bratebex.listen.model.DeepLinkManager;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.PremiumStatusFeed;
import com.bratebex.listen.model.PremiumStatusItem;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.SourcepointManager;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.model.migration.MigrationPromoManager;
import com.bratebex.listen.model.search.SearchPageManager;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandInfo;

import app.advert.Feed;
import app.launch.AddBookmarkRunnable;
import app.launch.AnimationEndRunnable;
import app.launch.GdprConsentClickListener;
import app.launch.MainPlaybarActivity;
import app.launch.PrivacySettingsClickListener;
import app.launch.SnackbarRunnable;
import app.launch.UploadOrConsentRunnable;
import app.ui.AlexaPromotionDialog;
import app.ui.AudiblesFragment;
import app.ui.BaseFragment;
import app.ui.HomeFragment;
import app.ui.HomeBaseFragment;
import app.ui.LaterFragment;
import app.ui.LoadingDialog;
import app.ui.MigrationPromoFragment;
import app.ui.MoreStationsFragment;
import app.ui.BrandMoreStationsFragment;
import app.ui.MoreStationsBaseFragment;
import app.ui.PowerManagementSheet;
import app.ui.RateDialog;
import app.ui.SearchFragment;
import app.ui.MainScreenController;
import app.ui.ShowsFragment;
import app.ui.ShowsBaseFragment;
import app.ui.StationsFragment;
import app.ui.WebPageFragment;
import analytics2.AlexaAccountLinker;
import analytics2.AnalyticsTracker;
import analytics2.ApiUrls;
import analytics2.ChromecastController;
import analytics2.SerendipityTracker;
import widget.AnimationCallback;
import gestures.SwipeTouchListener;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Stack;

import uk.co.freeradio.R;

public class MainActivity extends MainPlaybarActivity implements RateDialog.RateDialogListener, ChromecastController.ControllerCallback, SourcepointManager.SourcepointEventHandler {

    /**
     * Set in onCreate and cleared in onDestroy, giving other classes a static handle to the live
     * activity; it is null before the first creation and after destruction.
     */
    public static MainActivity instance = null;

    // UI
    public Toolbar toolbar;
    /**
     * Bottom navigation bar, bound by initMenuViews. It is hidden whenever a page is pushed with
     * showMenu true, and made visible again by back, the up arrow and closeFragmentOnTop2.
     */
    public LinearLayout navMenu;
    public TextView homeTab;
    public TextView stationsTab;
    public TextView showsTab;
    public TextView laterTab;
    public TextView settingsTab;
    public ImageView homeIcon;
    public ImageView showsIcon;
    public ImageView stationsIcon;
    public ImageView laterIcon;
    public ImageView settingsIcon;
    /**
     * Index of the selected tab: 0 home, 1 stations, 2 shows, 3 my list, anything else settings.
     * It stays -1 until the first selectTab, which handleDeepLink uses to tell that no tab has
     * been built yet.
     */
    public int currentTab = -1;
    /**
     * Tab indices in the order they were selected with addToHistory true. Back pops the top and
     * reselects the one below it, and finishes the activity when only one remains. Reselecting the
     * current tab pushes nothing, but an index can still appear more than once, e.g. 0, 1, 0.
     */
    public Stack<Integer> tabHistory = new Stack<Integer>();
    /**
     * Dialog that the logout handling in update() dismisses on both the error and the success
     * path.
     */
    public LoadingDialog activeDialog;
    /**
     * Set in onCreate from getSupportFragmentManager; it stays null if onCreate returned early,
     * which setFragmentRoot2 and onResume guard against.
     */
    public FragmentManager fragmentManager2;
    /**
     * Set true once the built-in consent banner is shown; back, the up arrow and
     * closeFragmentOnTop2 read it to make the banner visible again after a page is popped. Nothing
     * in this class sets it back to false.
     */
    public boolean gdprConsentShown = false;
    /**
     * True while the first-run play bar hint is up: set by showPlayBarInfo, cleared by
     * onClosePlayBarInfoButtonListener, and read by the same restore paths as gdprConsentShown.
     */
    public boolean playBarInfoShown = false;
    /**
     * Menu resource that onCreateOptionsMenu inflates; updateToolbarState and
     * updateToolbarForFragment change it and then invalidate the options menu so the new menu is
     * built.
     */
    public int menuResId = R.menu.main_menu;

    // Data feeds
    public AudiblesFeed audiblesFeed = new AudiblesFeed();
    // Set once startup has run, so consentReady() can finish it
    public boolean startupPending = false;

    /**
     * Colours the selected tab's icon and label with the app's primary colour and the other four
     * grey. The branch comes from currentTab, so any value outside 0 to 3 highlights settings.
     * initMenuViews runs first when the views are not bound yet, and any exception, such as a
     * missing view, is swallowed so tinting cannot break its caller.
     */
    @Override
    public final void tint() {
        super.tint();
        try{
            if (navMenu == null) {
                initMenuViews();
            }
            if (app != null) {
                if (currentTab == 0) {
                    homeIcon.setColorFilter(app.getPrimaryColor());
                    homeTab.setTextColor(app.getPrimaryColor());
                    stationsIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    stationsTab.setTextColor(getResources().getColor(R.color.grey_555));
                    showsIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    showsTab.setTextColor(getResources().getColor(R.color.grey_555));
                    laterIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    laterTab.setTextColor(getResources().getColor(R.color.grey_555));
                    settingsIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    settingsTab.setTextColor(getResources().getColor(R.color.grey_555));
                } else if (currentTab == 1) {
                    stationsIcon.setColorFilter(app.getPrimaryColor());
                    stationsTab.setTextColor(app.getPrimaryColor());
                    showsIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    showsTab.setTextColor(getResources().getColor(R.color.grey_555));
                    homeIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    homeTab.setTextColor(getResources().getColor(R.color.grey_555));
                    laterIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    laterTab.setTextColor(getResources().getColor(R.color.grey_555));
                    settingsIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    settingsTab.setTextColor(getResources().getColor(R.color.grey_555));
                } else if (currentTab == 2) {
                    showsIcon.setColorFilter(app.getPrimaryColor());
                    showsTab.setTextColor(app.getPrimaryColor());
                    homeIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    homeTab.setTextColor(getResources().getColor(R.color.grey_555));
                    stationsIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    stationsTab.setTextColor(getResources().getColor(R.color.grey_555));
                    laterIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    laterTab.setTextColor(getResources().getColor(R.color.grey_555));
                    settingsIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    settingsTab.setTextColor(getResources().getColor(R.color.grey_555));
                } else if (currentTab == 3) {
                    laterIcon.setColorFilter(app.getPrimaryColor());
                    laterTab.setTextColor(app.getPrimaryColor());
                    showsIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    showsTab.setTextColor(getResources().getColor(R.color.grey_555));
                    homeIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    homeTab.setTextColor(getResources().getColor(R.color.grey_555));
                    stationsIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    stationsTab.setTextColor(getResources().getColor(R.color.grey_555));
                    settingsIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    settingsTab.setTextColor(getResources().getColor(R.color.grey_555));
                } else {
                    settingsIcon.setColorFilter(app.getPrimaryColor());
                    settingsTab.setTextColor(app.getPrimaryColor());
                    showsIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    showsTab.setTextColor(getResources().getColor(R.color.grey_555));
                    laterIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    laterTab.setTextColor(getResources().getColor(R.color.grey_555));
                    homeIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    homeTab.setTextColor(getResources().getColor(R.color.grey_555));
                    stationsIcon.setColorFilter(getResources().getColor(R.color.grey_555));
                    stationsTab.setTextColor(getResources().getColor(R.color.grey_555));
                }
            }
        } catch (Exception e) {
        }
    }

    // -------------------------------------------------------------------
    // Event Handling
    // -------------------------------------------------------------------

    @Override
    public final void consentReady() {

        // Runs once consent is granted. On the very first run it writes firstRun and
        // displayPlayBarInfo: onCreate later reads displayPlayBarInfo for the play bar hint and
        // firstRun for the rate check, and checkCastIntro2 also reads firstRun. The rest runs on
        // the UI thread, records consent with the tracker and as the gdprConsent setting that
        // checkGdprConsent tests, and finishes startup only if onCreate has already set
        // startupPending.
        try {
            if (application != null && app != null) {
                if (!application.settings.contains("firstRun")) {
                    application.settings.putBoolean("firstRun", true);
                    application.settings.putBoolean("displayPlayBarInfo", true);
                    application.settings.commit();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        SerendipityTracker.getInstance().serendipity.consentsGranted(true);

                        application.settings.putBoolean("gdprConsent", true);
                        application.settings.commit();

                        // startupPending is cleared before any work, so startup runs once per
                        // creation even if consent is reported again. If consentReady fires before
                        // onCreate reaches its last line, startup is skipped for that creation.
                        if (startupPending) {
                            startupPending = false;

                            AppLog.debug("DEEP DeepLinkManager.getInstance().hasLink(): " + DeepLinkManager.getInstance().hasLink());

                            // A pending deep link replaces the normal startup: no station is
                            // chosen, nothing is resumed and the home tab is not reselected here.
                            if (DeepLinkManager.getInstance().hasLink()) {
                                handleDeepLink(DeepLinkManager.getInstance().getDeepLink());
                            } else {
                                // When nothing is already playing, the station falls back in
                                // order: the last played station id, then for non-aggregator apps
                                // the config's deepLinkDefaultStation, then the first station of
                                // the init feed.
                                if (!application.isStreamingPlaying() && !application.isOnDemandPlaying()) {
                                    StationManager.getInstance().setCurrentStation(app.initFeed.getStation(app.settings.getString("lastPlayedStationId")));
                                    if (app.currentStation == null && !app.isAggregatorApp()) {
                                        StationManager.getInstance().setCurrentStation(app.initFeed.getStation(app.globalConfigFeed.getConfigValue(ApiUrls.appCode, "deepLinkDefaultStation")));
                                        if (app.currentStation == null) {
                                            StationManager.getInstance().setCurrentStation(app.initFeed.getStation(0));
                                        }
                                    }
                                    MainActivity.this.hasLocationPermission();
                                    StationManager.getInstance().resetHlsInfo();

                                    MainActivity activity = MainActivity.this;
                                    // Resuming happens only with location permission;
                                    // updateNowPlaying and the stopped now-playing feed below
                                    // still run without it.
                                    if (activity.hasLocationPermission()) {

                                        // An autoplay setting of exactly 0 starts playback: the
                                        // last on-demand item if it exists, has not expired and is
                                        // either free or the user is premium, otherwise the
                                        // current station. Any other value, or no setting, takes
                                        // the else branch.
                                        if (activity.app.settings.contains("autoplay") && activity.app.settings.getInt("autoplay") == 0) {
                                            AudibleOnDemandItem onDemandItem = activity.app.retrieveLastPlayedOnDemand();
                                            if (onDemandItem != null && !onDemandItem.isExpired() && (!onDemandItem.isPremiumOnly || activity.app.isPremiumUser())) {
                                                activity.app.playAudibleOnDemand(onDemandItem);
                                            } else {
                                                if (activity.app.currentStation != null) {
                                                    activity.changeStation(activity.app.currentStation, null);
                                                }
                                            }
                                        } else {
                                            // Here the last on-demand item is loaded as a
                                            // one-entry playlist and sought to a resume point, but
                                            // neither playAudibleOnDemand nor changeStation is
                                            // called; if the item is unusable nothing is loaded.
                                            AudibleOnDemandItem onDemandItem = activity.app.retrieveLastPlayedOnDemand();
                                            if (onDemandItem != null && !onDemandItem.isExpired() && (!onDemandItem.isPremiumOnly || activity.app.isPremiumUser())) {
                                                activity.app.onDemandPlaylist.clear();
                                                activity.app.onDemandPlaylist.add(onDemandItem);
                                                activity.app.playlistIndex = 0;
                                                activity.app.setOnDemandPlaylist(activity.app.onDemandPlaylist, 0);
                                                OnDemandInfo info = activity.application.findOnDemandInfo(onDemandItem.id);
                                                AppLog.debug("AUT info: " + (info != null ? info.toString() : "null"));
                                                int startPosition = 0;
                                                if (info != null) {
                                                    startPosition = info.position;
                                                    AppLog.debug("AUT startPosition: " + startPosition);
                                                    AppLog.debug("AUT duration: " + info.duration);
                                                    // Resume 15 seconds back, or from the start when near either end
                                                    if (startPosition > 15000) {
                                                        // Worked: a saved position of 60000 ms becomes
                                                        // 45000, and 10000 ms (not above 15000) becomes 0.
                                                        // The check below compares position minus 15000 with
                                                        // duration minus 15000, so it resets to 0 only when
                                                        // the saved position exceeds the saved duration,
                                                        // e.g. 310000 against 300000 gives 295000 > 285000.
                                                        startPosition -= 15000;
                                                        if (startPosition > (info.duration - 15000)) {
                                                            startPosition = 0;
                                                        }
                                                    } else {
                                                        startPosition = 0;
                                                    }
                                                }
                                                // With no stored info startPosition stays 0, so the
                                                // item starts from the beginning.
                                                activity.app.seekTo2(startPosition);
                                            }
                                        }
                                    }
                                    activity.updateNowPlaying();

                                    app.startNowPlayingStoppedFeed2(ApiUrls.getStationUrl(app.currentStation));
                                }
                                // onCreate has already selected tab 0, so this call takes the
                                // same-tab path in selectTab: it pops any pages pushed above the
                                // home root, or scrolls home to the top, and adds nothing to
                                // tabHistory.
                                selectTab(0, true);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Consent is rechecked after every returning activity. Request code 1234 is the one this class
     * passes when starting LoginActivity, and 1238 the one passed for NowPlayingActivity; any
     * other code only triggers the consent check.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.debug("LOG onActivityResult(" + requestCode + ", " + resultCode + ")");

        if (app != null) {
            checkGdprConsent();
        }

        if (requestCode == 1234) {
            // After a successful login, a station the user was blocked from takes priority;
            // otherwise a URL cached by a LOGIN deep link opens as a web page and is then
            // forgotten. A login that did not succeed leaves both values in place.
            if (app.isUserLoggedIn()) {
                if (app.previousStation != null) {
                    changeStation(app.previousStation, null);
                    app.previousStation = null;
                } else {
                    AppLog.debug("AUTH requestCode == LOGIN_ACTIVITY_ID");
                    if (app.cachedUrl != null) {
                        WebPageFragment webFragment = WebPageFragment.newInstance();
                        webFragment.url = app.cachedUrl;
                        webFragment.title = "";
                        addFragmentOnTopWithFade2(webFragment, true);
                        app.cachedUrl = null;
                    }
                }
            }
        }
        else if (requestCode == 1238) {
            AppLog.debug("MOR requestCode == NOW_PLAYING_ACTIVITY_ID");
            // The page extra must be present and not -1, while the show extra may be null; the tab
            // change itself is handed to TabSelectTask on a new thread.
            if (data != null && data.getIntExtra("page", -1) != -1) {
                int page = data.getIntExtra("page", 2);
                String show = data.getStringExtra("show");
                new Thread(new TabSelectTask(this, show, page)).start();
            }
        }
    }

    // -------------------------------------------------------------------
    // Activity Lifecycle
    // -------------------------------------------------------------------

    // Reads memory info every 10 seconds while the activity is resumed
    public Runnable memoryPollTask = new Runnable() {
        @Override
        public final void run() {
            Context context = app;
            if (context != null) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // Byte counts become whole megabytes, e.g. 3221225472 bytes available gives 3072.
                long availableMegs = memoryInfo.availMem / 1048576L;
                long totalMegs = memoryInfo.totalMem / 1048576L;
                long usedMegs = (memoryInfo.totalMem - memoryInfo.availMem) / 1048576L;
                // Removing before posting keeps exactly one pending run, even when onResume has
                // posted one as well; the chain ends on a run where app is null.
                handler.removeCallbacks(memoryPollTask);
                handler.postDelayed(memoryPollTask, 10000L);
            }
        }
    };

    /**
     * Builds the screen in a fixed order: content view, toolbar, menu views, first-run hint, rate
     * check, startup prompts and play bar gestures, then registers the static instance and cast
     * callback, starts signed-in feeds and shows the home tab. If the application has not started
     * it returns right after setContentView, leaving navMenu, the toolbar and fragmentManager2
     * unset and startupPending false, so consentReady does nothing for this creation.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.activity_main);

        if (application == null || !application.isStarted) return;

        try {

            // A non-breaking space keeps the activity title from showing any text.
            setTitle("\u00A0");

            // Setup fragment manager
            this.fragmentManager2 = getSupportFragmentManager();

            // setupToolbar must run before anything that calls getSupportActionBar, such as
            // addFragmentOnTop2 or updateToolbarForFragment, which would otherwise find no action
            // bar.
            setupToolbar();

            initMenuViews();

            // displayPlayBarInfo is written only on the first run by consentReady and removed here
            // once the hint is shown, so the hint appears at most once, and only when a current
            // station exists.
            if (app.currentStation != null && application.settings.contains("displayPlayBarInfo")) {
                showPlayBarInfo();
                application.settings.remove("displayPlayBarInfo");
                application.settings.commit();
            }
            // firstRun stays set from the first consent onward, so the rate check runs on every
            // later creation; checkRate2 counts these calls.
            if (application.settings.contains("firstRun")) checkRate2();

            String serendiptySegments = app.globalConfigFeed.getConfigValue("all", "serendipityToastSegments");
            // Only the config value true, in any letter case, shows the segments toast.
            if (serendiptySegments != null && serendiptySegments.equalsIgnoreCase("true") == true) {
                Toast.makeText(MainActivity.this, "Norrilor Segments: " + SerendipityTracker.getInstance().getNumericAdMetaKeys(), Toast.LENGTH_LONG).show();
            }

            // At most one prompt leads: a migration promo wins, then premium onboarding; only if
            // neither is shown does the Alexa dialog get a chance, and the battery sheet only if
            // that is skipped too.
            if (!checkMigrationPromo() && !checkPremiumOnboarding()) {
                if (!showAlexaPromotionDialog()) {
                    checkBatteryOptimisation();
                }
            }

            View playButton = findViewById(R.id.btnNowPlaying);
            // Press-down events are passed back to the button's own onTouchEvent so it keeps its
            // normal pressed and click behaviour, while an upward swipe opens now playing through
            // the same handler as a tap.
            if (playButton != null) playButton.setOnTouchListener(new SwipeTouchListener(this) {
                @Override
                public final void onPressDown(MotionEvent e) {
                    AppLog.debug("SWI onPressDown()");
                    playButton.onTouchEvent(e);
                }

                @Override
                public final void onSingleTap() {
                    AppLog.debug("SWI onSingleTap()");
                }

                @Override
                public final void onSwipeUp() {
                    AppLog.debug("SWI onSwipeUp()");
                    onNowPlayingButtonListener(null);
                }
            });

            // findViewById is called again without a null check, so a layout lacking btnNowPlaying
            // throws here and the catch below marks the application as not started and finishes.
            findViewById(R.id.btnNowPlaying).setContentDescription(app.getLocalizedString("access_playbar_button"));

        } catch (Exception e) {
            AppLog.debug("Exception: " + e.getMessage());
            // finish only schedules closing; the steps after this catch still run on this
            // instance.
            application.isStarted = false;
            finish();
        }

        loadHiddenWebView();

        // A broadcast with this action is sent on every creation; this class registers no receiver
        // for it.
        Intent actionIntent = new Intent();
        actionIntent.setAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
        sendBroadcast(actionIntent);

        Feed.setDebugLogging(false);

        MainActivity.instance = this;
        ChromecastController.getInstance().controllerCallback = this;

        // Subscription, bookmark and listening feeds start only for signed-in users; a later
        // logout clears subscriptions and bookmarks in update().
        if (app.isUserLoggedIn()) {
            SubscriptionsManager.getInstance().startSubscriptionsFeed();
            BookmarkManager.getInstance().startSubscriptionsFeed();
            ListeningManager.getInstance().startSubscriptionsFeed();
        }

        // True only when the launching intent carries skippedSession set to true.
        app.audioPreviewRequested = getIntent() != null && getIntent().getBooleanExtra("skippedSession", false);

        selectTab(0, true);

        // Set last so consentReady completes startup only after the home tab and the views exist.
        startupPending = true;
    }

    /**
     * The work is posted to a new Handler so it runs after onNewIntent returns, on the calling
     * thread's queue. A link already held by DeepLinkManager takes priority; otherwise a url
     * extra, or app_url when url is absent, is parsed, stored as the current link and handled the
     * same way. Intents with neither extra and no stored link change nothing.
     */
    @Override
    public final void onNewIntent(final Intent intent) {

        AppLog.debug("DEEP onNewIntent()");
        super.onNewIntent(intent);

        new Handler().post(new Runnable() {
            @Override
            public final void run() {

                Bundle extras = intent.getExtras();
                if (DeepLinkManager.getInstance().hasLink()) {
                    handleDeepLink(DeepLinkManager.getInstance().getDeepLink());
                } else if (extras != null) {
                    AppLog.debug("DEEP extras: " + extras.toString());
                    if (intent.hasExtra("url") || intent.hasExtra("app_url")) {
                        AppLog.debug("DEEP Starting from intent (Notification)");
                        String appUrlId = intent.getStringExtra("url");
                        if (appUrlId == null) {
                            appUrlId = intent.getStringExtra("app_url");
                        }
                        AppLog.debug("DEEP url: " + appUrlId);
                        Uri deepLinkUrl = Uri.parse(appUrlId);
                        DeepLinkManager.getInstance().setLink(deepLinkUrl);

                        handleDeepLink(DeepLinkManager.getInstance().getDeepLink());
                    }
                }
            }
        });
    }

    /**
     * Routes a parsed link by its action, usually selecting a tab first. Every branch clears the
     * stored link except the episode branch of LISTEN_AGAIN, BOX_SET and PODCAST, which leaves it
     * for update() to read once audiblesFeed loads, and ALEXA_FLOW. Actions matched by no case do
     * nothing and keep the link.
     */
    public final void handleDeepLink(DeepLink deepLink) {

        deepLink.toString();

        switch (deepLink.action) {
            case HOME:
            case NONE:
                selectTab(0, true);
                DeepLinkManager.getInstance().clearLink();
                break;
            // Brand links push pages only in aggregator apps: a brand home page, and when segment2
            // is present a ShowsFragment limited to the ids of that brand's stations. Both pages
            // leave the bottom menu visible.
            case BRAND:
                selectTab(0, true);
                if (app.isAggregatorApp()) {
                    String stationBrandCode = deepLink.segment1;
                    addFragmentOnTop2(HomeFragment.newInstance(stationBrandCode), false);
                    if (deepLink.segment2 != null) {
                        ArrayList<StationListItem> stations = app.appStationsFeed.getStationsByBrand(stationBrandCode);
                        ArrayList<Integer> brandStationIds = new ArrayList<Integer>();
                        for (StationListItem item : stations) {
                            brandStationIds.add(item.stationId);
                        }

                        ShowsFragment newListFragment = new ShowsFragment();
                        Bundle args = new Bundle();
                        args.putString("stationBrandCode", stationBrandCode);
                        args.putIntegerArrayList("brandStationIds", brandStationIds);
                        newListFragment.setArguments(args);

                        addFragmentOnTop2(newListFragment, false);
                    }
                }
                DeepLinkManager.getInstance().clearLink();
                break;
            case STATIONS:
                selectTab(1, true);
                DeepLinkManager.getInstance().clearLink();
                break;
            case RADIO:
                selectTab(1, true);
                // RADIO plays only when the link asks to play; STATION_CODE below always plays.
                if (deepLink.play) {
                    deepLinkPlayStation2(deepLink.segment1);
                }
                DeepLinkManager.getInstance().clearLink();
                break;
            case SHOWS:
                selectTab(2, true);
                DeepLinkManager.getInstance().clearLink();
                break;
            case LISTEN_AGAIN:
            case BOX_SET:
            case PODCAST:
                // With no episode segment this is a show link: the shows tab opens and, unless
                // segment1 equals the host, meaning no show was given, the show page is pushed.
                if (deepLink.segment2 == null) {
                    selectTab(2, true);
                    // Check to see if deep link specified a Show
                    if (!deepLink.segment1.equals(deepLink.getHost())) {
                        deepLinkShow2(deepLink);
                    }
                    DeepLinkManager.getInstance().clearLink();
                }
                else {
                    // An episode link arriving before any tab exists first builds the home tab and
                    // the show page beneath the episode.
                    if (currentTab == -1) {
                        selectTab(0, true);
                        deepLinkShow2(deepLink);
                    }
                    // Episode deep link
                    AppLog.debug("DEEP deepLinkEpisode(" + deepLink.toString() + ")");
                    // The show is looked up by id, then through the box-set station with that
                    // code, then by app URL; deepLinkShow2 uses the same order.
                    ShowItem showItem = app.showsFeed.getShowItem(deepLink.segment1);
                    if (showItem == null) {
                        StationListItem stationItem = app.boxSetStationsFeed.getStationListItem(deepLink.segment1);
                        if (stationItem != null) {
                            showItem = app.showsFeed.getShowItemByStationId(stationItem.stationId);
                        }
                        if (showItem == null) {
                            showItem = app.showsFeed.getShowItemByAppUrl(deepLink.segment1);
                        }
                    }

                    if (showItem != null) {
                        AppLog.debug("DEEP startFeed()");
                        // The episode is resolved asynchronously: audiblesFeed is restarted for
                        // this show as a one-shot load (update interval -1, no load retries) with
                        // this activity observing it, and update() handles the result and clears
                        // the link.
                        audiblesFeed.setShow(showItem);
                        audiblesFeed.stopFeed();
                        audiblesFeed.setUpdateInterval(-1);
                        audiblesFeed.setMaxLoadErrors(0);
                        audiblesFeed.setUrl(ApiUrls.audiblesUrl(showItem));
                        AppLog.debug("DEEP audiblesUrl: " + ApiUrls.audiblesUrl(showItem));
                        audiblesFeed.addObserver(this);
                        audiblesFeed.startFeed();
                    } else {
                        // Show lookup failed: a snackbar reports it, and the link is not cleared
                        // on this path.
                        String lang = app.getLocalizedString("show_search_error");
                        runOnUiThread(new SnackbarRunnable(this, lang));
                    }
                }
                break;
            case MY_LIST:
            case QUEUE:
                selectTab(3, true);
                DeepLinkManager.getInstance().clearLink();
                break;
            case SETTINGS:
                selectTab(4, true);
                DeepLinkManager.getInstance().clearLink();
                break;
            case STATION_CODE:
                selectTab(0, true);
                deepLinkPlayStation2(deepLink.segment1);
                DeepLinkManager.getInstance().clearLink();
                break;
            case WEB:
                selectTab(0, true);
                String webUrl = deepLink.getUrl();
                // Only URLs starting with http are opened, which also admits https; anything else
                // just leaves the home tab shown.
                if (webUrl != null && webUrl.startsWith("http")) {
                    WebPageFragment webFragment = WebPageFragment.newInstance();
                    webFragment.url = webUrl;
                    webFragment.title = "";
                    addFragmentOnTopWithFade2(webFragment, true);
                }
                DeepLinkManager.getInstance().clearLink();
                break;
            case LOGIN:
                selectTab(0, true);
                String loginUrl = deepLink.getUrl();
                if (loginUrl != null && loginUrl.startsWith("http")) {
                    // A stored userIdv9 setting counts as signed in here. Otherwise the URL is
                    // cached and LoginActivity starts with request 1234, whose result handler
                    // opens the cached URL after a successful login.
                    if (app.settings.contains("userIdv9")) {
                        AppLog.debug("AUTH User logged in, so go straight to the web page");
                        WebPageFragment webFragment = WebPageFragment.newInstance();
                        webFragment.url = loginUrl;
                        webFragment.title = "";
                        addFragmentOnTopWithFade2(webFragment, true);
                    } else {
                        AppLog.debug("AUTH User not logged in, so log in first and then redirect to web page");
                        app.cachedUrl = loginUrl;
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("fromSettings", true);
                        startActivityForResult(intent, 1234);
                    }
                }
                DeepLinkManager.getInstance().clearLink();
                break;
            case PREMIUM:
                selectTab(0, true);
                // The same delayed opening, openPremiumDelayed(2000), is used by
                // checkPremiumOnboarding; nothing opens when premium is disabled.
                if (app.isPremiumEnabled()) {
                    openPremiumDelayed(2000);
                }
                DeepLinkManager.getInstance().clearLink();
                break;
            case EVENT: {
                String videoEventId = deepLink.segment1;
                VideoEventItem videoEventItem = VideoManager.getInstance().getEvent(videoEventId);
                // A missing or expired event shows a toast. A valid event goes straight to the
                // player only when segment2 is exactly play, the event is live, and login is not
                // required or already done; every other case opens the event page.
                if (videoEventItem != null && !videoEventItem.isExpired()) {
                    videoEventItem.toString();
                    String playCommand = deepLink.segment2;
                    if (playCommand != null && playCommand.equals("play") && videoEventItem.isLive() && (!videoEventItem.isLoginRequired || app.isUserLoggedIn())) {
                        Intent intent = new Intent(activity, VideoPlayerActivity.class);
                        intent.putExtra("videoEventItem", videoEventItem);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MainActivity.this, VideoEventActivity.class);
                        intent.putExtra("videoEventItem", videoEventItem);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(MainActivity.this, app.getLocalizedString("video_event_expired"), Toast.LENGTH_LONG).show();
                }
                selectTab(0, true);
                DeepLinkManager.getInstance().clearLink();
            }
            break;
            case ALEXA_FLOW:
                // A linkingState of 0 returns before any tab change and without clearing the link.
                if (AlexaAccountLinker.getInstance().linkingState == 0) {
                    return;
                }
                // Signed-in users go straight to the linking intent; others log in first with
                // request 1234, carrying a localized reason text.
                if (app.isUserLoggedIn()) {
                    startActivity(AlexaAccountLinker.getInstance().buildLinkIntent(this));
                }
                else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtra("fromSettings", true);
                    intent.putExtra("alexaReasonText", app.getLocalizedString("alexa_user_login_reason_message"));
                    startActivityForResult(intent, 1234);
                }
                selectTab(0, true);
                break;
            default:
        }
    }

    /**
     * Restarts the memory poll and rechecks consent before the started check, so both happen even
     * when startup has not completed. The toolbar then follows the back stack depth, taken as 1
     * (tab root) while fragmentManager2 is unset; purchaser info and premium status are refreshed
     * with this activity observing the status feed, and a pending Alexa redirect is handled.
     * Exceptions in that block are swallowed.
     */
    @Override
    public final void onResume() {

        super.onResume();

        // Post runnable to poll for memory info
        handler.removeCallbacks(memoryPollTask);
        handler.postDelayed(memoryPollTask, 10*1000);

        checkGdprConsent();

        if (application == null || app == null || !application.isStarted) return;

        try {
            updateToolbarState(
                    fragmentManager2 != null ?
                            fragmentManager2.getBackStackEntryCount() : 1);

            RevenueCatManager.getInstance().updatePurchaserInfo();
            app.initFeed.startPremiumStatusFeed(this);

            if (AlexaAccountLinker.getInstance().pendingUri != null) {
                AlexaAccountLinker.getInstance().handleRedirect();
            }

        } catch (Exception e) {
        }

    }

    /**
     * Stops the memory poll until the next onResume posts it again.
     */
    @Override
    public final void onPause() {

        super.onPause();

        handler.removeCallbacks(memoryPollTask);

    }

    /**
     * Stops the feeds this activity observed and clears its static references. isStarted is reset
     * only when no recovery is in progress and nothing is playing, where on-demand counts as not
     * playing if isOnDemandPlaying2 is true. The application exits only when this is the task
     * root, app is ready and connectionRecovering is false; back on the last tab and a
     * mandatory-login logout set that flag before finishing to skip the exit. The flag is cleared
     * after being read, so it affects one destruction only.
     */
    @Override
    public final void onDestroy() {

        if (app != null) {
            app.showsFeed.stopFeed();
            audiblesFeed.deleteObserver(this);
            audiblesFeed.stopFeed();

            MainActivity.instance = null;
            ChromecastController.getInstance().controllerCallback = null;

            if (!app.connectionRecovering && !app.isStreamingPlaying() && (!app.isOnDemandPlaying() || app.isOnDemandPlaying2())) {
                app.isStarted = false;
            }
        }

        // Possible exit of app
        if (!((ListenMainApplication) MainApplication.instance).connectionRecovering && isTaskRoot()) {
            ListenMainApplication listenApp = (ListenMainApplication) MainApplication.instance;
            if (listenApp.appReady) listenApp.exit();
        }

        ((ListenMainApplication) MainApplication.instance).connectionRecovering = false;

        super.onDestroy();
    }

    /**
     * Observer callback for several feeds, told apart by identity; each branch detaches this
     * activity, so a feed is handled once per start. Whatever the source, the settings screen's
     * account and premium sections and the toolbar are then refreshed on the UI thread, and the
     * superclass receives the update last.
     */
    @Override
    public final void update(Observable observable, final Object data) {

        if (application == null || app == null) return;

        // Check for observable
        if (observable == app.logoutFeed) {

            // Logout result: the feed is detached and the stored authorization and its expiry are
            // removed whatever the outcome, and premium status is reset to an empty feed.
            app.logoutFeed.stopFeed();
            app.logoutFeed.deleteObservers();

            app.settings.remove("xAuthorization");
            app.settings.remove("xAuthorizationExpiry");
            app.settings.commit();
            // the premium status came with the token; a signed-out listener has none
            app.initFeed.premiumStatusFeed = new PremiumStatusFeed();

            if (app.logoutFeed.error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        Toast.makeText(activity, app.logoutFeed.popupMessage, Toast.LENGTH_SHORT).show();
                        if (activeDialog != null) activeDialog.dismiss();
                    }
                });
            }
            else if (app.logoutFeed.loggedOut) {

                // Subscription and bookmark data are dropped before the UI reacts, so the screens
                // refreshed below see the signed-out state.
                SubscriptionsManager.getInstance().clearSubscriptions();
                BookmarkManager.getInstance().clearBookmarkAudibles();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {

                        if (activeDialog != null) activeDialog.dismiss();

                        AnalyticsTracker.getInstance().setUserId(null);
                        SerendipityTracker.getInstance().syncSubscription();

                        checkGdprConsent();

                        // With mandatory login, both feeds and any playback stop,
                        // connectionRecovering is set so onDestroy skips the application exit, the
                        // activity finishes, and LoginSkipActivity opens when the init feed offers
                        // a sign-in incentive, LoginActivity otherwise.
                        if (app.isLoginMandatory()) {
                            // Stop both first
                            app.initFeed.stopFeed();
                            app.initFeed.deleteObserver(activity);
                            app.logoutFeed.stopFeed();
                            app.logoutFeed.deleteObserver(activity);
                            if (application.isOnDemandPlaying()) {
                                application.stopPlayback();
                            }
                            if (application.isStreamingPlaying()) {
                                application.stopPlayer();
                            }
                            app.connectionRecovering = true;

                            finish();

                            if (app.initFeed.hasSignInIncentiveItem()) {
                                Intent intent = new Intent(activity, LoginSkipActivity.class);
                                startActivity(intent);
                            }
                            else {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            // If the current station requires login, switch to the first one that doesn't
                            if (app.currentStation != null && app.currentStation.getAttribute("loginRequired") != null && app.currentStation.getAttribute("loginRequired").equalsIgnoreCase("yes")) {

                                // Stop both first
                                app.initFeed.stopFeed();
                                app.initFeed.deleteObserver(activity);
                                app.logoutFeed.stopFeed();
                                app.logoutFeed.deleteObserver(activity);

                                if (application.isOnDemandPlaying()) {
                                    application.stopPlayback();
                                }
                                if (application.isStreamingPlaying()) {
                                    application.stopPlayer();
                                }

                                // The first station whose loginRequired is missing, no or
                                // optional, in any letter case, is played; if none qualifies,
                                // playback stays stopped.
                                StationItem[] stations = app.initFeed.getStations();
                                for (StationItem item : stations) {
                                    if (item.getAttribute("loginRequired") == null || item.getAttribute("loginRequired").equalsIgnoreCase("no") || item.getAttribute("loginRequired").equalsIgnoreCase("optional")) {
                                        changeStation(item, null);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
        else if (observable == app.initFeed) {

            // Init feed reloaded: all its observers are removed. When login is not mandatory or
            // the user is signed in, the current station is replaced by the fresh copy with the
            // same id, and its stream goes to playStream with the current HQ choice; a stream that
            // was playing is stopped first and started again after.
            app.initFeed.stopFeed();
            app.initFeed.deleteObservers();

            if (!app.isLoginMandatory() || (app.isLoginMandatory() && app.isUserLoggedIn())) {
                if (app.currentStation != null) {
                    // Switch between HQ and LQ if required
                    boolean hq = StationManager.getInstance().isHq();
                    AppLog.debug("HQ/LQ: HQ: " + hq);

                    StationManager.getInstance().setCurrentStation(app.initFeed.getStation(app.currentStation.getId()));

                    if (application.isStreamingPlaying()) {
                        stopPlayback();
                        application.playStream(app.currentStation.getRootAttribute("name"), app.currentStation.getDescription(), app.currentStation.getHqUrl(), app.currentStation.getLqUrl(), hq);
                        startPlayback();
                    } else {
                        application.playStream(app.currentStation.getRootAttribute("name"), app.currentStation.getDescription(), app.currentStation.getHqUrl(), app.currentStation.getLqUrl(), hq);
                    }
                }
            }
        }
        else if (observable == audiblesFeed) {
            AppLog.debug("observable == audiblesFeed");

            // Detached first so this one-shot load is handled once.
            audiblesFeed.deleteObserver(this);

            // Play or listen later first audible matching deep link
            AppLog.debug("DEEP deepLinkHandleAudible()");
            DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();
            AppLog.debug("DEEP deepLink: " + deepLink.toString());
            // segment2 must parse as an integer episode id; a non-numeric value leaves audibleItem
            // null and shows the error snackbar below. A link without segment2 is simply cleared.
            if (deepLink.segment2 != null) {
                AudibleItem audibleItem = null;
                try {
                    audibleItem = audiblesFeed.getAudibleByEpisodeId(Integer.parseInt(deepLink.segment2));
                } catch (NumberFormatException e) {
                }
                AppLog.debug("DEEP audibleItem: " + audibleItem);
                if (audibleItem != null) {
                    // Play logs analytics under the item's category, or feed when the link came
                    // from the blocks feed. Otherwise the episode is added to the user's list on
                    // the UI thread if it has not expired, or login is requested first with
                    // request 1234.
                    if (deepLink.play) {
                        AppLog.debug("DEEP play");
                        app.playAudible(audibleItem);
                        AnalyticsTracker.getInstance().logEvent(!deepLink.isFromBlocksFeed() ? audibleItem.getCategory() :"feed", "play", String.valueOf(audibleItem.getAnalyticsId()), 0);
                    } else {
                        AppLog.debug("DEEP listenlater");
                        if (app.isUserLoggedIn()) {
                            AudibleOnDemandItem onDemandItem = audibleItem.toAudibleOnDemandItem();
                            AppLog.debug("DEEP onDemandItem.isExpired(): " + onDemandItem.isExpired());
                            if (!onDemandItem.isExpired()) {
                                AnalyticsTracker.getInstance().logEvent(!deepLink.isFromBlocksFeed() ? onDemandItem.getCategory() :"feed", "later", onDemandItem.getAnalyticsId(), 0);
                                runOnUiThread(new AddBookmarkRunnable(this, onDemandItem));
                            }
                        }
                        else {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("fromSettings", true);
                            startActivityForResult(intent, 1234);
                        }
                    }

                    updateNowPlaying();
                }
                else {
                    String lang = app.getLocalizedString("episode_search_error");
                    runOnUiThread(new SnackbarRunnable(this, lang));
                }
            }

            // Cleared whatever the outcome, completing the link that handleDeepLink left in place.
            DeepLinkManager.getInstance().clearLink();
        }
        else if (observable == app.initFeed.premiumStatusFeed) {
            // Removing the observer pairs with startPremiumStatusFeed in onResume, which adds it
            // again on every resume.
            app.initFeed.premiumStatusFeed.deleteObserver(this);
            PremiumStatusItem psi = app.initFeed.premiumStatusFeed.getPremiumStatusItem();
            if (psi != null) psi.toString();
        }

        // Runs for every observed feed, not only logout and premium status, whenever a settings
        // screen exists.
        if (MainScreenController.current != null) {
            final MainScreenController settingsFragment = MainScreenController.current;
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        settingsFragment.updateAccountSection();
                        settingsFragment.updatePremiumSection();

                        updateToolbarState(getSupportFragmentManager().getBackStackEntryCount());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        super.update(observable, data);
    }

    @Override
    public final void finish() {
        super.finish();
    }

    // -------------------------------------------------------------------
    // Toolbar
    // -------------------------------------------------------------------
    public final void setupToolbar() {
        // Colours the toolbar, makes it the action bar and loads the white logo into imgToolbar
        // with Glide; updateToolbarForFragment hides that logo and updateToolbarState shows it
        // again.
        toolbar = findViewById(R.id.tlbMain);
        toolbar.setBackgroundColor(app.getPrimaryColor());
        setSupportActionBar(toolbar);

        Glide.with(this)
                .load(app.getWhiteLogoUrl())
                .apply(new RequestOptions())
                .into((ImageView) findViewById(R.id.imgToolbar));
    }

    /**
     * Runs on each invalidateOptionsMenu: the menu is cleared and rebuilt from menuResId, the cast
     * button is set up, the unforced cast intro check runs, and search is shown only when the
     * search page is enabled. Menus without a menSearch item skip that last step.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        AppLog.debug("CC onCreateOptionsMenu()");

        menu.clear();
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuResId, menu);

        setupChromecastMenu(menu);

        checkCastIntro2(false);

        MenuItem searchMenuItem = menu.findItem(R.id.menSearch);
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(SearchPageManager.getInstance().isEnabled());
        }

        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu (Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Back is fully handled here and does not reach the superclass. It restores the bottom menu
     * and resets any open AudiblesFragment's header views. A page above the tab root is popped
     * synchronously; at the root, the previous tab in tabHistory is reselected without being
     * pushed again, e.g. history 0, 1, 2 pops 2 and shows 1. With one tab left the activity
     * finishes with connectionRecovering and LoginSkipActivity.skipCreate set, so onDestroy skips
     * the application exit.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.debug("onKeyDown()");

        // Back button pops the back stack
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            navMenu.setVisibility(View.VISIBLE);

            AudiblesFragment currentAudiblesFragment = AudiblesFragment.currentInstance;
            if (currentAudiblesFragment != null) {
                try {
                    // Exceptions are swallowed, e.g. when the fragment's views or show are not
                    // set.
                    currentAudiblesFragment.showImage.setVisibility(View.VISIBLE);
                    currentAudiblesFragment.premiumBadge.setVisibility(currentAudiblesFragment.show.isPremiumOnly ? View.VISIBLE : View.INVISIBLE);
                    currentAudiblesFragment.recyclerView.setVisibility(View.GONE);
                }
                catch (Exception e) {

                }

            }

            // More than one entry means a page sits on the tab root, since setFragmentRoot2 keeps
            // a single root entry at the bottom.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStackImmediate();
                // Show play bar info or gdpr consent if it exists
                if (playBarInfoShown) findViewById(R.id.lytPlayBarInfo).setVisibility(View.VISIBLE);
                if (gdprConsentShown) findViewById(R.id.lytGdprConsent).setVisibility(View.VISIBLE);
                updateToolbarState(getSupportFragmentManager().getBackStackEntryCount());
            }
            else {
                if (tabHistory.size() > 1) {
                    tabHistory.pop();
                    selectTab(tabHistory.peek(), false);

                    // Show play bar info or gdpr consent if it exists
                    if (playBarInfoShown) findViewById(R.id.lytPlayBarInfo).setVisibility(View.VISIBLE);
                    if (gdprConsentShown) findViewById(R.id.lytGdprConsent).setVisibility(View.VISIBLE);
                }
                else {

                    ((ListenMainApplication) MainApplication.instance).connectionRecovering = true;
                    LoginSkipActivity.skipCreate = true;
                    finish();
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // -------------------------------------------------------------------
    // UI Events
    // -------------------------------------------------------------------

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // Every item is reported as handled; unknown items are passed to the superclass first, but
        // its result is ignored.
        int id = item.getItemId();

        // The up arrow closes only the top page, never the tab root.
        if (id == android.R.id.home) {
            closeFragmentOnTop2();
            return true;
        }

        if (id == R.id.menSearch) {
            // Search opens as a faded page with the bottom menu hidden.
            SearchFragment fr = new SearchFragment();
            Bundle args = new Bundle();
            fr.setArguments(args);
            addFragmentOnTopWithFade2(fr, true);
            AnalyticsTracker.getInstance().logEvent("Search", "Click", "AppTopMenuSearchBox", 0);
            return true;
        }

        // Opens the URL held in WebPageFragment.externalUrl in another app; any failure, such as a
        // null URL or no app to handle it, is swallowed.
        if (id == R.id.menOpenExternal) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((WebPageFragment.externalUrl)));
                startActivity(browserIntent);
            }
            catch (Exception e) {
            }
            return true;
        }

        super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Bottom bar handlers: each maps its button to a tab index and records it in tabHistory.
     */
    public void onShowsButtonListener(View view) {
        selectTab(2, true);
    }

    public void onLaterButtonListener(View view) {
        selectTab(3, true);
    }

    public void onSettingsButtonListener(View view) {
        selectTab(4, true);
    }

    public void onHomeButtonListener(View view) {
        selectTab(0, true);
    }

    public void onStationsButtonListener(View view) {
        selectTab(1, true);
    }

    public void onRateButtonListener(View view) {
        app.openStoreListing(activity);
    }

    /**
     * A tap while the first-run hint is visible only closes the hint. Otherwise NowPlayingActivity
     * opens with request 1238, whose result can switch tabs in onActivityResult.
     */
    public void onNowPlayingButtonListener(View view) {
        AppLog.debug("SWI onNowPlayingButtonListener()");

        // Close the play bar info if it is showing
        if (findViewById(R.id.lytPlayBarInfo).getVisibility() == View.VISIBLE) {
            onClosePlayBarInfoButtonListener(view);
        }
        else {

            Intent intent = new Intent(MainActivity.this, NowPlayingActivity.class);

            // The list is empty, so the loop below copies nothing and the scene transition is
            // built with no shared elements.
            ArrayList<androidx.core.util.Pair> pairList = new ArrayList<androidx.core.util.Pair>();

            androidx.core.util.Pair[] pairs = pairList.toArray(new androidx.core.util.Pair[pairList.size()]);

            // Convert to framework pairs for the shared element transition
            Pair[] snippetOfNeededCode = null;
            if (pairs != null) {
                snippetOfNeededCode = new Pair[pairs.length];
                for (int i = 0; i < pairs.length; i++) {
                    androidx.core.util.Pair pair = pairs[i];
                    snippetOfNeededCode[i] = Pair.create((View) pair.first, (String) pair.second);
                }
            }

            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, snippetOfNeededCode);
            intent.putExtra("bad_transition", true);
            Bundle bundle = options.toBundle();
            ActivityCompat.startActivityForResult(this, intent, 1238, bundle);
        }

    }

    /**
     * Forcing the cast intro check shows the overlay right after the hint closes, even when
     * firstRun is not set.
     */
    public void onClosePlayBarInfoButtonListener(View view) {
        findViewById(R.id.lytPlayBarInfo).setVisibility(View.GONE);
        playBarInfoShown = false;
        checkCastIntro2(true);
    }

    // -------------------------------------------------------------------
    // Choose a station
    // -------------------------------------------------------------------

    public final void deepLinkPlayStation2(String stationCode) {

        // Looks the station up by code in the init feed and switches to it; in aggregator apps the
        // station's brand home page is pushed too when its brand is known. Any exception is
        // swallowed with no message to the user.
        AppLog.debug("DEEP deepLinkPlayStation(" + stationCode + ")");
        try {
            StationItem station = app.initFeed.getStation(stationCode);
            changeStation(station, null);
            if (app.isAggregatorApp()) {
                String stationBrandCode = app.appStationsFeed.getStationBrandCodeByStationCode(stationCode);
                if (stationBrandCode != null) {
                    addFragmentOnTop2(HomeFragment.newInstance(stationBrandCode), false);
                }
            }
        }
        catch (Exception e) {

        }
    }

    public final void deepLinkShow2(DeepLink deepLink) {

        // Finds the show with the same three-step lookup as the episode branch of handleDeepLink
        // and pushes its AudiblesFragment with a fade, keeping the bottom menu visible and
        // autoLoad off; an unknown show gives a snackbar instead.
        AppLog.debug("DEEP deepLinkShow(" + deepLink.toString() + ")");
        AppLog.debug("DEEP segment1: " + deepLink.segment1);
        ShowItem showItem = null;

        showItem = app.showsFeed.getShowItem(deepLink.segment1);
        if (showItem == null) {
            StationListItem stationItem = app.boxSetStationsFeed.getStationListItem(deepLink.segment1);
            AppLog.debug("DEEP station: " + stationItem);
            if (stationItem != null) {
                showItem = app.showsFeed.getShowItemByStationId(stationItem.stationId);
            }
            if (showItem == null) {
                showItem = app.showsFeed.getShowItemByAppUrl(deepLink.segment1);
            }
        }

        if (showItem == null) {
            String lang = app.getLocalizedString("show_search_error");
            runOnUiThread(new SnackbarRunnable(this, lang));
        }
        else {
            AppLog.debug("DEEP show: " + showItem.toString());
            AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();

            audiblesFragment.setShow(showItem);
            audiblesFragment.autoLoad = false;

            addFragmentOnTopWithFade2(audiblesFragment, false);
        }
    }

    // -------------------------------------------------------------------
    // Navigation
    // -------------------------------------------------------------------
    public final void closeFragmentOnTop2() {
        // Pops the top page only when more than the tab root is stacked, so the root entry stays.
        // The bottom menu and any overlays are restored either way, and the toolbar follows the
        // new depth.
        AppLog.debug("FRA closeFragmentOnTop()");

        // Show bottom menu
        navMenu.setVisibility(View.VISIBLE);

        // Show play bar info or gdpr consent if it exists
        if (playBarInfoShown) findViewById(R.id.lytPlayBarInfo).setVisibility(View.VISIBLE);
        if (gdprConsentShown) findViewById(R.id.lytGdprConsent).setVisibility(View.VISIBLE);

        AppLog.debug("FRA fragmentManager.getBackStackEntryCount(): " + fragmentManager2.getBackStackEntryCount());
        if (fragmentManager2.getBackStackEntryCount() > 1) {
            fragmentManager2.popBackStackImmediate();
        }
        AppLog.debug("FRA fragmentManager.getBackStackEntryCount(): " + fragmentManager2.getBackStackEntryCount());

        updateToolbarState(fragmentManager2.getBackStackEntryCount());
    }

    /** Shows the navigation menu again, e.g. once playback starts from a page that hid it. */
    public final void openSideMenu() {
        navMenu.setVisibility(View.VISIBLE);
    }

    public final void addFragmentOnTop2(Fragment fragment, boolean showMenu) {
        // Replaces the container's content with the page and records it on the back stack under
        // its class name, so back restores the previous page. showMenu true hides the bottom menu.
        // The fragment must be a BaseFragment or the cast below throws after the commit. Does
        // nothing once the activity is destroyed.
        AppLog.debug("FRA addFragmentOnTop(" + fragment.getClass().getSimpleName() + ")");

        if (isDestroyed()) {
            return;
        }

        // Hide bottom menu
        if (showMenu) {
            navMenu.setVisibility(View.GONE);
        }

        FragmentTransaction transaction = fragmentManager2.beginTransaction();
        transaction.replace(R.id.lytContentFrame, fragment, null);
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        // commit is asynchronous and throws if the activity state has already been saved, unlike
        // the fade variant below.
        transaction.commit();

        BaseFragment bf = (BaseFragment) fragment;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updateToolbarForFragment(bf);
    }

    public final void addFragmentOnTopWithFade2(BaseFragment fragment, boolean showMenu) {
        // Unlike addFragmentOnTop2, the page is added over the current one instead of replacing
        // it, fades in over 300 ms, and is committed even after state saving, so it can be lost if
        // the activity is restored.
        AppLog.debug("FRA addFragmentOnTopWithFade(" + fragment.getClass().getSimpleName() + ")");

        if (isDestroyed()) {
            return;
        }

        // Hide bottom menu
        if (showMenu) {
            navMenu.setVisibility(View.GONE);
        }

        FragmentTransaction transaction = fragmentManager2.beginTransaction();

        Transition enterTransition = new Fade();
        long enterAnimDuration = 300;
        enterTransition.setDuration(enterAnimDuration);

        fragment.setEnterTransition(enterTransition);

        transaction.add(R.id.lytContentFrame, fragment, null);
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updateToolbarForFragment(fragment);
    }

    public void initMenuViews() {

        // Binds the bar's label and icon views and fills labels and accessibility descriptions
        // from localized strings; tint depends on these fields. It needs app and its shows feed,
        // and throws if either is missing.
        navMenu = findViewById(R.id.navMenu);

        homeTab = navMenu.findViewById(R.id.txtMenuHome);
        homeTab.setText(app.getLocalizedString("main_navbar_home"));
        homeTab.setContentDescription(app.getLocalizedPair("access_home_tab", "access_suffix_tab"));

        stationsTab = navMenu.findViewById(R.id.txtMenuStations);
        stationsTab.setText(app.getLocalizedString("main_navbar_stations"));
        stationsTab.setContentDescription(app.getLocalizedPair("access_stations_tab", "access_suffix_tab"));

        showsTab = navMenu.findViewById(R.id.txtMenuShows);
        showsTab.setText(app.getLocalizedString("main_navbar_shows"));
        showsTab.setContentDescription(app.getLocalizedPair("access_shows_tab", "access_suffix_tab"));

        laterTab = navMenu.findViewById(R.id.txtMenuLater);
        laterTab.setText(app.getLocalizedString("main_navbar_my_list"));
        laterTab.setContentDescription(app.getLocalizedPair("access_my_list_tab", "access_suffix_tab"));

        settingsTab = navMenu.findViewById(R.id.txtMenuSettings);
        settingsTab.setText(app.getLocalizedString("settings_settings_title"));
        settingsTab.setContentDescription(app.getLocalizedPair("access_settings_tab", "access_suffix_tab"));

        homeIcon = navMenu.findViewById(R.id.imgMenuHome);
        stationsIcon = navMenu.findViewById(R.id.imgMenuStations);
        showsIcon = navMenu.findViewById(R.id.imgMenuShows);
        laterIcon = navMenu.findViewById(R.id.imgMenuLater);
        settingsIcon = navMenu.findViewById(R.id.imgMenuSettings);

        // Without shows, the my list and shows items are hidden and the weight sum drops to 3, so
        // the remaining three items share the bar's width.
        if (!app.showsFeed.hasShows()) {
            navMenu.findViewById(R.id.lytMenuLater).setVisibility(View.GONE);
            navMenu.findViewById(R.id.lytMenuShows).setVisibility(View.GONE);
            navMenu.setWeightSum(3f);
        }
    }

    /**
     * Selecting the current tab pops its pages or scrolls it to the top instead of rebuilding it.
     * Otherwise the tab becomes current, is optionally added to tabHistory, is tinted and gets a
     * new root fragment, with analytics and an accessibility announcement. Any exception is
     * swallowed.
     */
    public void selectTab(int tabIndex, boolean addToHistory) {

        try {
            if (currentTab == tabIndex) {
                popFragmentOrScrollToTop();
            } else {
                // Get direction of transition
                boolean forwardFlow = currentTab > tabIndex ? true : false;
                currentTab = tabIndex;
                if (addToHistory) tabHistory.add(tabIndex);

                tint();

                if (tabIndex == 0) {
                    HomeBaseFragment fr = new HomeBaseFragment();
                    Bundle args = new Bundle();
                    fr.setArguments(args);
                    setFragmentRoot2(fr, tabIndex, forwardFlow);
                    AnalyticsTracker.getInstance().logEvent("menu", "tab", "home", 0);
                    AnalyticsTracker.getInstance().trackScreen("/home/");
                    app.announceAccessibility(app.getLocalizedString("access_home_page"));
                } else if (tabIndex == 1) {
                    StationsFragment fr = new StationsFragment();
                    Bundle args = new Bundle();
                    fr.setArguments(args);
                    setFragmentRoot2(fr, tabIndex, forwardFlow);
                    AnalyticsTracker.getInstance().logEvent("menu", "tab", "stations", 0);
                    AnalyticsTracker.getInstance().trackScreen("/stations/");
                    app.announceAccessibility(app.getLocalizedString("access_shows_page"));
                } else if (tabIndex == 2) {
                    ShowsBaseFragment fr = new ShowsBaseFragment();
                    Bundle args = new Bundle();
                    fr.setArguments(args);
                    setFragmentRoot2(fr, tabIndex, forwardFlow);
                    AnalyticsTracker.getInstance().logEvent("menu", "tab", "shows", 0);
                    AnalyticsTracker.getInstance().trackScreen("/shows/");
                    app.announceAccessibility(app.getLocalizedString("access_shows_page"));
                } else if (tabIndex == 3) {
                    LaterFragment fr = new LaterFragment();
                    Bundle args = new Bundle();
                    fr.setArguments(args);
                    setFragmentRoot2(fr, tabIndex, forwardFlow);
                    AnalyticsTracker.getInstance().logEvent("menu", "tab", "later", 0);
                    AnalyticsTracker.getInstance().trackScreen("/queue/");
                    app.announceAccessibility(app.getLocalizedString("access_my_list_page"));
                } else {
                    MainScreenController fr = new MainScreenController();
                    Bundle args = new Bundle();
                    fr.setArguments(args);
                    setFragmentRoot2(fr, tabIndex, forwardFlow);
                    AnalyticsTracker.getInstance().logEvent("menu", "tab", "settings", 0);
                    AnalyticsTracker.getInstance().trackScreen("/settings/");
                    app.announceAccessibility(app.getLocalizedString("access_settings_page"));
                }
            }

            // Passing 1 forces the root toolbar state even while popped entries may still be
            // counted.
            updateToolbarState(1);
        }
        catch (Exception e) {

        }

    }

    public final void popFragmentOrScrollToTop() {

        // popBackStackImmediate is synchronous, so the count drops on each pass and the loop stops
        // with only the tab root left; a tab already at its root scrolls to the top instead.
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                while (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
            } else {
                scrollTabToTop(currentTab);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void scrollTabToTop(int currentTab) {

        // Works through each tab fragment's static instance; when that instance or its list is
        // null the exception is swallowed and nothing scrolls.
        try {
            if (currentTab == 0) {
                HomeBaseFragment.instance.scrollToTop2(HomeBaseFragment.instance.recyclerView);
            } else if (currentTab == 1) {
                StationsFragment.instance.scrollToTop2(StationsFragment.instance.recyclerView);
            } else if (currentTab == 2) {
                ShowsBaseFragment.instance.scrollToTop2(ShowsBaseFragment.instance.recyclerView);
            } else if (currentTab == 3) {
                LaterFragment.instance.scrollToTop();
            } else {
                MainScreenController.current.scrollToTop();
            }
        }
        catch (Exception e) {

        }

    }

    public final void setFragmentRoot2(BaseFragment fragment, int tabIndex, boolean forwardFlow) {
        AppLog.debug("FRA setFragmentRoot()");
        // Keeps exactly one root_fragment entry at the bottom of the back stack. The first tab is
        // placed there directly; later tabs pop that entry and everything above it, then add the
        // new root with slide animations chosen by forwardFlow. The pop is queued before the new
        // transaction, so it runs first. Nothing happens while fragmentManager2 is unset.
        if (fragmentManager2 != null)
        {
            if (fragmentManager2.getBackStackEntryCount() == 0) {
                AppLog.debug("FRA Set first tab");
                FragmentTransaction transaction = fragmentManager2.beginTransaction();
                transaction.replace(R.id.lytContentFrame, fragment, String.valueOf(tabIndex));
                transaction.addToBackStack("root_fragment");
                transaction.commit();
            } else {
                AppLog.debug("FRA Pop back stack and set next tab");
                fragmentManager2.popBackStack("root_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction fragmentTransaction = fragmentManager2.beginTransaction();
                int exit = forwardFlow ? R.anim.slide_out_left : R.anim.slide_out_right;
                int enter = forwardFlow ? R.anim.slide_in_left : R.anim.slide_in_right;
                // Only enter and exit animations are set, so popping these root entries is not
                // animated.
                fragmentTransaction.setCustomAnimations(enter, exit, 0, 0);
                fragmentTransaction.replace(R.id.lytContentFrame, fragment, String.valueOf(tabIndex));
                fragmentTransaction.addToBackStack("root_fragment");
                fragmentTransaction.commit();
                updateToolbarState(getSupportFragmentManager().getBackStackEntryCount());
            }
        }
    }

    /**
     * With more than one back stack entry, the toolbar follows the fragment now in the container.
     * At depth 0 or 1 it shows the tab root state: no up arrow, main menu, logo, premium badge
     * only for premium users, no title and the primary colour. Without an action bar, as before
     * setupToolbar, the root case does nothing.
     */
    public final void updateToolbarState(int backStackCount) {
        if (backStackCount > 1) {
            Fragment fr = getSupportFragmentManager().findFragmentById(R.id.lytContentFrame);
            if (fr != null) updateToolbarForFragment(fr);
        }
        else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                menuResId = R.menu.main_menu;
                findViewById(R.id.imgToolbar).setVisibility(View.VISIBLE);
                findViewById(R.id.imgPremium).setVisibility(!app.isPremiumUser() ? View.GONE : View.VISIBLE);
                ((TextView) toolbar.findViewById(R.id.txtToolbar)).setText(null);
                toolbar.setBackgroundColor(app.getPrimaryColor());
                invalidateOptionsMenu();
            }
        }
    }
    
    /**
     * Matching is on the exact class, so subclasses of these fragments get the defaults. Web pages
     * get the browser menu, search the search menu and everything else the main menu; the three
     * more-stations pages get their own toolbar colour.
     */
    public final void updateToolbarForFragment(Fragment fr) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.imgToolbar).setVisibility(View.GONE);
        findViewById(R.id.imgPremium).setVisibility(View.GONE);

        if (fr.getClass().equals(WebPageFragment.class)) {
            menuResId = R.menu.browser_menu;
        }
        else if (fr.getClass().equals(SearchFragment.class)) {
            menuResId = R.menu.search_menu;
        }
        else {
            menuResId = R.menu.main_menu;
        }

        if (fr.getClass().equals(MoreStationsBaseFragment.class) || fr.getClass().equals(MoreStationsFragment.class) || fr.getClass().equals(BrandMoreStationsFragment.class)) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.more_stations_toolbar));
        } else {
            toolbar.setBackgroundColor(app.getPrimaryColor());
        }

        // Only ShowsFragment and HomeFragment set a title, from pendingStreamUrl when set and the
        // display station name otherwise, with the localized shows label appended for
        // ShowsFragment; other pages keep whatever title text was there before.
        if (fr.getClass().equals(ShowsFragment.class)) {
            TextView titleText = (TextView) toolbar.findViewById(R.id.txtToolbar);
            String stationName = app.pendingStreamUrl != null ? app.pendingStreamUrl : app.getDisplayStationName();
            titleText.setText(stationName + " " + app.getLocalizedString("home_shows_button"));
        }
        else if (fr.getClass().equals(HomeFragment.class)) {
            TextView titleText = (TextView) toolbar.findViewById(R.id.txtToolbar);
            String stationName = app.pendingStreamUrl != null ? app.pendingStreamUrl : app.getDisplayStationName();
            titleText.setText(stationName);
        }

        invalidateOptionsMenu();
    }

    public final void startLaterAddedAnimation() {

        // Plays the frame animation on imgMenuLaterAdded when that view exists; setVisible(true,
        // true) restarts it from the first frame, and the drawable must be an AnimationDrawable or
        // the cast throws.
        AppLog.debug("FRA startLaterAddedAnim()");
        final ImageView imgMenuLaterAdded = (ImageView) findViewById(R.id.imgMenuLaterAdded);

        if (imgMenuLaterAdded != null)
        {
            AppLog.debug("FRA imgMenuLaterAdded != null");
            imgMenuLaterAdded.setVisibility(View.VISIBLE);
            // Image view holds an animation list
            imgMenuLaterAdded.setImageResource(R.drawable.anim_add_later);

            final AnimationDrawable frameAnimation = (AnimationDrawable) imgMenuLaterAdded.getDrawable();
            frameAnimation.setCallback(new AnimationCallback(frameAnimation, imgMenuLaterAdded) {});
            frameAnimation.setVisible(true, true);
            AppLog.debug("FRA frameAnimation.start()");
            frameAnimation.start();
        }

    }

    // -------------------------------------------------------------------
    // GDPR Consent
    // -------------------------------------------------------------------
    public final void checkGdprConsent() {
        // With Sourcepoint enabled, its consent library is built with this activity as handler and
        // its message is loaded. Otherwise the built-in banner is shown only to users who are
        // signed out and lack the gdprConsent setting that consentReady writes. Exceptions, such
        // as a missing banner view, are swallowed.
        try {
            if (app != null) {

                if (SourcepointManager.getInstance().isEnabled()) {
                    SourcepointManager.getInstance().buildGDPRConsentLib(this);
                    SourcepointManager.getInstance().loadMessage();
                }
                else {

                    // Perform gdpr consent/legal message check
                    LinearLayout lytGdprConsent = (LinearLayout) findViewById(R.id.lytGdprConsent);
                    boolean showLegalMessages = app.isUserLoggedIn() || app.settings.contains("gdprConsent");

                    // Show only when not logged in and consent not yet given
                    showLegalMessages = !showLegalMessages;

                    if (showLegalMessages) {
                        TextView txtGdprConsent = (TextView) lytGdprConsent.findViewById(R.id.txtGdprConsent);
                        String content = app.getLocalizedString("gdpr_consent_info");
                        txtGdprConsent.setText(Html.fromHtml(content));
                        txtGdprConsent.setOnClickListener(new PrivacySettingsClickListener(this));

                        Button btnGdprConsentDismiss = ((Button) findViewById(R.id.btnGdprConsentDismiss));
                        btnGdprConsentDismiss.setText(app.getLocalizedString("gdpr_consent_dismiss"));
                        btnGdprConsentDismiss.setContentDescription(app.getLocalizedString("gdpr_consent_dismiss"));

                        btnGdprConsentDismiss.setOnClickListener(new GdprConsentClickListener(this, lytGdprConsent));

                        gdprConsentShown = true;

                        lytGdprConsent.post(new UploadOrConsentRunnable(this, 0, lytGdprConsent));
                    } else {
                        // Hiding the banner leaves gdprConsentShown as it was.
                        lytGdprConsent.setVisibility(View.GONE);
                    }
                }
            }
        }
        catch (Exception e) {

        }
    }

    public void hideGdprConsent(View lytGdprConsent) {
        // Makes the banner visible and slides it up by its own height over 500 ms, handing the end
        // of the slide to HideOnAnimationEnd; a banner not yet laid out has height 0 and does not
        // move.
        lytGdprConsent.setVisibility(View.VISIBLE);
        Animation anim = new TranslateAnimation(0,0,0,-lytGdprConsent.getHeight());
        anim.setDuration(500);
        anim.setAnimationListener(new HideOnAnimationEnd(lytGdprConsent));
        lytGdprConsent.startAnimation(anim);
    }

    public void showGdprConsent(View lytGdprConsent) {
        // Slides the banner from one height above down to its place over 500 ms; fillAfter keeps
        // it there, and AnimationEndRunnable is posted with the same 500 ms delay so it runs as
        // the slide ends.
        AppLog.debug("GDPR showGdprConsent()");
        TranslateAnimation anim = new TranslateAnimation(0, 0, -lytGdprConsent.getHeight(), 0);
        anim.setDuration(500);
        anim.setFillAfter(true);
        new Handler().postDelayed(new AnimationEndRunnable(lytGdprConsent, 0), 500);
        lytGdprConsent.startAnimation(anim);
    }

    public final void showPlayBarInfo() {

        // Shows the first-run hint with localized texts and starts the arrow's frame animation, so
        // imgDownArrow's drawable must be an AnimationDrawable. The OK button only gets its text
        // here, and playBarInfoShown lets back and close restore the hint.
        findViewById(R.id.lytPlayBarInfo).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.txtPlayBarInfoTitle)).setText(app.getLocalizedString("first_run_title"));
        ((TextView)findViewById(R.id.txtPlayBarInfoMessage)).setText(app.getLocalizedString("first_run_message"));

        // Image view holds an animation list
        final AnimationDrawable frameAnimation = (AnimationDrawable)((ImageView)findViewById(R.id.imgDownArrow)).getDrawable();
        frameAnimation.setVisible(true, true);
        AppLog.debug("FRA frameAnimation.start()");
        frameAnimation.start();

        Button btnOkGotIt = ((Button)findViewById(R.id.btnOkGotIt));
        btnOkGotIt.setText(app.getLocalizedString("first_run_ok_got_it"));
        btnOkGotIt.setContentDescription(app.getLocalizedString("first_run_ok_got_it"));

        playBarInfoShown = true;
    }

    private boolean showAlexaPromotionDialog() {
        // Returns true when a promotion dialog was shown, which in onCreate skips the battery
        // check.
        AlexaPromotionManager.PromotionType promotionType = AlexaPromotionManager.getInstance().showDialog();
        if (promotionType != AlexaPromotionManager.PromotionType.NONE)
        {
            AlexaPromotionDialog dialog = new AlexaPromotionDialog();
            dialog.promotionType = promotionType;

            FragmentManager fragmentManager = getSupportFragmentManager();
            dialog.show(fragmentManager, "AlexaPromotionDialog");
            return true;
        }
        return false;
    }

    // Migration promos
    public final boolean checkMigrationPromo() {
        // Returns true when either promo form is shown, which in onCreate skips premium onboarding
        // and the later prompts; both forms log the same analytics event.
        MigrationPromoManager.PromotionType promotionType = MigrationPromoManager.getInstance().showDialog();
        if (promotionType == MigrationPromoManager.PromotionType.FULL_SCREEN) {
            AnalyticsTracker.getInstance().logEvent("migration", "promo_prompt_view", "", 0);
            Intent intent = new Intent(activity, MigrationPromoActivity.class);
            startActivity(intent);
            return true;
        }
        else if (promotionType == MigrationPromoManager.PromotionType.DRAWER) {
            AnalyticsTracker.getInstance().logEvent("migration", "promo_prompt_view", "", 0);
            MigrationPromoFragment f = new MigrationPromoFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            f.show(fragmentManager, "MigrationPromoDialog");
            return true;
        }
        return false;
    }

    // Offer to disable power management if enabled
    public final void checkBatteryOptimisation() {
        // A missing config value counts as enabled. The sheet appears at most once, since the flag
        // is written as soon as it is shown, and only while power save mode is on and the app is
        // not exempt from battery optimisation.
        String enableCheck = app.globalConfigFeed.getConfigValue(ApiUrls.appCode, "enableBatteryOptimisationCheck");
        if ((enableCheck == null || enableCheck.equalsIgnoreCase("true"))
                && !app.settings.getBoolean("BatteryOptimisationCheckDisplayed")) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager != null) {
                boolean isBatterySaverActive = powerManager.isPowerSaveMode();
                boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());
                if (isBatterySaverActive && !isIgnoringBatteryOptimizations) {
                    // Display dialog to launch settings
                    PowerManagementSheet modalBottomSheet = new PowerManagementSheet();
                    modalBottomSheet.show(getSupportFragmentManager(), "PowerManagementDialog");
                    app.settings.putBoolean("BatteryOptimisationCheckDisplayed", true);
                    app.settings.commit();
                }
            }
        }
    }

    // Check for premium onboarding based on config value and session count
    public final boolean checkPremiumOnboarding() {
        // Only for non-premium users with premium enabled: the config gives a prompt interval,
        // with a separate value for lapsed users, and the premium page opens when the start count
        // is a multiple of it. With an interval of 5, starts 5 and 10 prompt, 7 does not, and 0
        // also prompts. A missing or non-numeric value makes parseInt throw and 0 makes the modulo
        // throw; neither is caught here, so from onCreate they reach its catch.
        if (app.isPremiumEnabled() && !app.isPremiumUser()) {
            int premiumPromptDisplay;
            boolean lapsedPremium = app.isLapsedPremiumUser();
            if (lapsedPremium) {
                String premiumLapsedPromptDisplay = app.globalConfigFeed.getConfigValue("all", "premiumPromptLapsedDisplay");
                premiumPromptDisplay = Integer.parseInt(premiumLapsedPromptDisplay);
            }
            else {
                String premiumFirstPromptDisplay = app.globalConfigFeed.getConfigValue("all", "premiumPromptFirstDisplay");
                premiumPromptDisplay = Integer.parseInt(premiumFirstPromptDisplay);
            }
            int appStarts = application.settings.getInt("appStarts");
            // Display premium onboarding based on session count and config
            if ((appStarts % premiumPromptDisplay) == 0) {
                openPremiumDelayed(2000);
                AnalyticsTracker.getInstance().logEvent("premium_source", "generic onboarding", null, 1);
                return true;
            }
        }
        return false;
    }

    // Answers of the rate prompt: rating or refusing ends the prompts, "later" restarts the wait.
    public final void onRateYesClick() {
        application.settings.putBoolean("rateDisable", true);
        application.settings.commit();
        app.openStoreListing(activity);
    }

    public final void onRateNoClick() {
        application.settings.putBoolean("rateDisable", true);
        application.settings.commit();
    }

    public final void onRateLaterClick() {
        // putLong takes the value first and the key second, the same order putInt uses in
        // checkRate2.
        application.settings.putLong(System.currentTimeMillis(), "rateLastDisplayTime");
        application.settings.commit();
    }

    // Check app rate
    public final void checkRate2() {
        // Runs once per onCreate after the first run and stops for good once rateDisable is set.
        // It counts creations in rateUsesSinceLastDisplay: the first prompt needs the stored count
        // to reach rateUsesUntilPrompt, e.g. with 5 the counts 0 to 4 pass and the sixth call,
        // reading 5, shows the dialog. After a later answer stores rateLastDisplayTime, the prompt
        // returns once rateDaysBeforeReminding whole days have passed.
        AppLog.debug("RATE checkRate()");

        if (!application.settings.contains("rateDisable")) {

            int rateUsesSinceLastDisplay;
            int rateUsesUntilPrompt;
            int rateDaysBeforeReminding;
            long currentTime = System.currentTimeMillis();
            try {
                String rateUsesUntilPromptStr = app.globalConfigFeed.getConfigValue("all", "rateUsesUntilPrompt");
                rateUsesUntilPrompt = Integer.parseInt(rateUsesUntilPromptStr);

                String rateDaysBeforeRemindingStr = app.globalConfigFeed.getConfigValue("all", "rateDaysBeforeReminding");
                rateDaysBeforeReminding = Integer.parseInt(rateDaysBeforeRemindingStr);
                // Whole days by integer division of milliseconds by 86400000: 3 days and 20 hours
                // since the last display gives 3.
                int rateDaysSinceReminding = (int)((currentTime - application.settings.getLong("rateLastDisplayTime")) / (1000 * 60 * 60 * 24));

                String rateTestMode = app.globalConfigFeed.getConfigValue("all", "rateTestMode");
                boolean rateTestModeBool = Boolean.parseBoolean(rateTestMode);

                if (application.settings.contains("rateUsesSinceLastDisplay")) {
                    rateUsesSinceLastDisplay = application.settings.getInt("rateUsesSinceLastDisplay");
                } else {
                    rateUsesSinceLastDisplay = 0;
                    application.settings.putInt(rateUsesSinceLastDisplay, "rateUsesSinceLastDisplay");
                }

                AppLog.debug("RATE rateUsesSinceLastDisplay: " + rateUsesSinceLastDisplay);
                AppLog.debug("RATE rateLastDisplayTime: " + currentTime);
                AppLog.debug("RATE currentTime: " + currentTime);
                AppLog.debug("RATE rateUsesUntilPrompt: " + rateUsesUntilPrompt);
                AppLog.debug("RATE rateDaysSinceReminding: " + rateDaysSinceReminding);
                AppLog.debug("RATE rateDaysBeforeReminding: " + rateDaysBeforeReminding);
                AppLog.debug("RATE rateTestMode: " + rateTestModeBool);

                // Until a later answer stores rateLastDisplayTime, closing the dialog without any
                // answer keeps the count at or above the threshold, so the dialog shows again on
                // every following creation.
                boolean firstRate = !application.settings.contains("rateLastDisplayTime") && rateUsesSinceLastDisplay >= rateUsesUntilPrompt;
                boolean reRate = application.settings.contains("rateLastDisplayTime") && rateDaysSinceReminding >= rateDaysBeforeReminding;

                if (firstRate || reRate) {
                    RateDialog dialog = new RateDialog();
                    dialog.listener = this;
                    dialog.title = app.initFeed.settingsItem.appRateMeTitle;
                    dialog.message = app.initFeed.settingsItem.appRateMeMessage;
                    dialog.yesText = app.initFeed.settingsItem.appRateMeYes;
                    dialog.noText = app.initFeed.settingsItem.appRateMeNo;
                    dialog.laterText = app.initFeed.settingsItem.appRateMeLater;
                    dialog.show(getSupportFragmentManager(), app.initFeed.settingsItem.appRateMeTitle);
                }

                // The count grows on every call, shown or not; if a config value fails to parse,
                // the exception skips this step and nothing is counted.
                application.settings.putInt(rateUsesSinceLastDisplay+1, "rateUsesSinceLastDisplay");
                application.settings.commit();

            } catch (Exception e) {
                AppLog.debug("RATE Exception: "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs when forced or once firstRun is set, and only while casting is enabled and the
     * toolbar's cast button exists and is visible; onCreateOptionsMenu calls it unforced after
     * each menu rebuild.
     */
    public final void checkCastIntro2(boolean force) {
        AppLog.debug("CAST checkCastIntro()");

        if (force || application.settings.contains("firstRun")) {
            AppLog.debug("CAST app.settings.contains(\"castIntroDisplayed\") == false");

            MenuItem mediaRouteMenuItem = toolbar.getMenu().findItem(R.id.media_route_menu_item);

            if (chromecastEnabled && mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
                AppLog.debug("CAST chromecastEnabled && mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible() == true");

                String dialogText = app.getLocalizedString("main_cast_intro_info");
                // Shown once per install, and not while touch exploration is on.
                AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (!(accessibilityManager != null && accessibilityManager.isEnabled()
                        && accessibilityManager.isTouchExplorationEnabled())) {
                    new IntroductoryOverlay.Builder(this, mediaRouteMenuItem)
                            .setTitleText(dialogText)
                            .setOverlayColor(getResources().getColor(R.color.cast_intro_overlay))
                            .setSingleTime()
                            .build()
                            .show();
                }
            }
        }
    }
}

/*
 * Drives the full-screen now-playing page, which shows live radio when app.onDemandPlaylist is
 * empty and the current on-demand item otherwise. onCreate sizes the artwork card and wires the
 * toolbar, seek bar, recommended row and control labels. onResume and onPause attach and detach
 * the page as an observer of the audibles and current-station feeds, while its observation of the
 * tracklist manager lasts from onCreate to onDestroy. Feed updates, audio events and button
 * handlers all lead into updateNowPlaying (which starts with updateControls), updateTrackList and
 * tint/updateHeaderColors, which choose the colours, artwork and visible control set. A
 * bottom-sheet tracklist shows recent station tracks or a listen-again tracklist, and a handler
 * task that reschedules itself polls the cast connection every second while the page is resumed.
 */
package com.bratebex.listen.controller.activity;


import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.ArrayMap;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.NowPlayingItem;
import com.bratebex.listen.model.NowPlayingPageManager;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.StationSkipManager;
import com.bratebex.listen.model.TracklistManager;
import com.google.android.gms.internal.ads.AppLog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.StreamingApplication;

import app.launch.LiveControlsRunnable;
import app.launch.MainPlaybarActivity;
import app.launch.PremiumPurchaseRunnable;
import app.launch.RefreshNowPlayingRunnable;
import app.launch.RoundedOutlineProvider;
import app.launch.SkipControlsRunnable;

import adapter.NowPlayingAdapter;
import adapter.TracklistAdapter;

import analytics2.AnalyticsTracker;
import analytics2.ApiUrls;


import app.ui.AudiblesFragment;
import app.ui.HomeBaseFragment;

import gestures.SwipeTouchListener;

import uk.co.freeradio.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

/**
 * Fields app, application, handler, activity and playBarLayout, and methods such as tint,
 * darkenColor, updatePlayerButtons and openPremiumDelayed, are used here but not declared in this
 * class, so they come from MainPlaybarActivity.
 */
public class NowPlayingActivity extends MainPlaybarActivity {

    /**
     * Static flag that is true from the end of a successful onCreate until onDestroy; onCreate's
     * early returns leave it unchanged, so a page created before the app started is never marked
     * active.
     */
    public static boolean isActive = false;

    public Toolbar toolbar;
    public SeekBar progressSeekBar;
    public RecyclerView itemsRecyclerView;

    public NowPlayingAdapter itemsAdapter;
    public NowPlayingPageManager pageManager;

    /**
     * Last cast connection state seen; castMonitorTask compares against it to log only a change
     * from disconnected to connected, and onCreate seeds it so a session already connected when
     * the page opens is not counted.
     */
    public boolean castConnected = false;

    /**
     * Set by updateControls from the play bar; null until then and after onDestroy, hence the null
     * checks before posting LiveControlsRunnable.
     */
    public LinearLayout liveControls;
    public LinearLayout liveSeekableControls;

    /**
     * Non-null only while a tracklist bottom sheet is set up; updateTrackList removes its callback
     * and clears it when an on-demand item is loaded.
     */
    public BottomSheetBehavior trackListBehavior;

    /**
     * Replaced by a new adapter every time showTracklist runs; update() uses its non-null state to
     * decide whether tracklist changes need redrawing.
     */
    public TracklistAdapter tracklistAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug("onCreate()");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_now_playing);

        // Without the application or a started app nothing below runs: the layout is shown, but no
        // listeners, observers, feeds or isActive flag are set up.
        if (application == null) {
            return;
        }

        if (app == null || !app.isStarted) {
            return;
        }

        setTitle(app.getLocalizedString("access_now_playing_page"));

        // Analytics screen
        AnalyticsTracker.getInstance().trackScreen("/drawer/");

        // The same 375 ms Slide is used for entering and exiting, with the status bar background
        // excluded so it does not slide with the content; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
        // the window paint that bar itself.
        Transition enterTransition = new Slide();

        enterTransition.setDuration(375);
        enterTransition.excludeTarget(android.R.id.statusBarBackground, true);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setEnterTransition(enterTransition);
        window.setExitTransition(enterTransition);

        // Set Card View height
        final FrameLayout lytNowPlaying = (FrameLayout)findViewById(R.id.lytNowPlaying);
        // Runs on the first global layout, when lytNowPlaying has a real height, and removes
        // itself at the end, so the card is sized only once.
        lytNowPlaying.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Get screen width
                float fScreenWidth = application.getResources().getDisplayMetrics().widthPixels;

                // Subtract image height
                float imageHeight = getResources().getDimension(R.dimen.very_large_size) * 2;
                // The candidate card height is the screen width minus twice very_large_size plus
                // the podcast info height; for example width 1080, very_large_size 120 and info
                // 200 give 1080 - 240 + 200 = 1040.
                fScreenWidth -= imageHeight;

                // Add podcast info height
                float podcastInfoHeight = getResources().getDimension(R.dimen.now_playing_podcast_info_height);
                fScreenWidth += podcastInfoHeight;

                // If the candidate fits inside the container (1040 against a 1500 container), the
                // card spans the full width at that height; otherwise it takes the container's
                // full height with a width of height minus info height, so a 900 container with
                // info 200 gives a 700 by 900 card.
                if (fScreenWidth < lytNowPlaying.getHeight()) {

                    // Get and set new layout parameters
                    CardView carNowPlaying = (CardView)findViewById(R.id.carNowPlaying);
                    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)fScreenWidth);
                    carNowPlaying.setLayoutParams(params);

                } else {

                    // Get and set new layout parameters
                    CardView carNowPlaying = (CardView)findViewById(R.id.carNowPlaying);
                    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams((int)(lytNowPlaying.getHeight() - podcastInfoHeight), lytNowPlaying.getHeight());
                    carNowPlaying.setLayoutParams(params);

                }

                // Remove listener
                lytNowPlaying.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Set up app bar
        toolbar = (Toolbar) findViewById(R.id.tlbMain);
        // Every layout change of the toolbar re-applies the header colours, so updateHeaderColors
        // runs on each relayout and not only when the station changes.
        toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateHeaderColors();
            }
        });
        // A downward swipe on the toolbar closes the page through the exit transition, as do the
        // root view's swipe, the back key and the home button.
        toolbar.setOnTouchListener(new SwipeTouchListener(NowPlayingActivity.this) {
            @Override
            public void onPressDown(MotionEvent e) {
                AppLog.debug("SWI onPressDown()");
            }
            @Override
            public void onSwipeDown() {
                AppLog.debug("SWI onSwipeDown()");

                // Navigate back
                finishAfterTransition();
            }
        });
        // Starting colour only; updateHeaderColors later replaces it with the station or brand
        // colour.
        toolbar.setBackgroundColor(app.getPrimaryColor());

        progressSeekBar = (SeekBar) findViewById(R.id.skProgress);
        progressSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        // The title is hidden and the home button gets the minimise icon, tinted white with
        // SRC_ATOP, which keeps the icon's shape and replaces its colour.
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            Drawable navIcon = getResources().getDrawable(R.drawable.minimise);
            navIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            ab.setHomeAsUpIndicator(navIcon);
            ab.setHomeActionContentDescription(app.getLocalizedString("access_now_playing_dismiss_button"));
        }

        // Inherited fields set to this page's own pause, stop and play drawables.
        pauseIconRes = R.drawable.pause_button;
        stopIconRes = R.drawable.stop_button;
        playIconRes = R.drawable.play_button;

        // Set up recommended recyclerview
        itemsRecyclerView = (RecyclerView)findViewById(R.id.recItems);
        // Handlers empty the recommended row by calling pageManager.clearItems() followed by
        // itemsAdapter.notifyDataSetChanged(); the three click listeners handle play, view-all and
        // sign-in taps from the adapter's cards.
        pageManager = new NowPlayingPageManager();
        itemsAdapter = new NowPlayingAdapter(pageManager.getItems());
        itemsAdapter.audibleClickListener = playButtonListener;
        itemsAdapter.viewAllClickListener = viewAllButtonListener;
        itemsAdapter.signInClickListener = signInButtonListener;
        // Orientation 1 passed to the constructor is vertical; the next line sets horizontal,
        // which is the one in effect.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        itemsRecyclerView.setHasFixedSize(true);
        itemsRecyclerView.setLayoutManager(layoutManager);
        itemsRecyclerView.setAdapter(itemsAdapter);
        itemsRecyclerView.setVisibility(View.VISIBLE);

        // Set content descriptions
        if (application.isStreamingPlaying()) {
            // Spoken labels reflect the state at creation: stop while a stream plays, play
            // otherwise, with both radio play buttons given the same text.
            findViewById(R.id.btnPlayerPlayStop).setContentDescription(app.getLocalizedString("talkback_stop_button"));
            findViewById(R.id.btnRadioPlayerPlayStop).setContentDescription(app.getLocalizedString("talkback_stop_button"));
        } else {
            findViewById(R.id.btnPlayerPlayStop).setContentDescription(app.getLocalizedString("talkback_play_button"));
            findViewById(R.id.btnRadioPlayerPlayStop).setContentDescription(app.getLocalizedString("talkback_play_button"));
        }
        // Either on-demand playing flag gives the podcast button a pause label.
        if (application.isOnDemandPlaying() || application.isOnDemandPlaying2()) {
            findViewById(R.id.btnPodcastPlayerPlayStop).setContentDescription(app.getLocalizedString("talkback_pause_button"));
        } else {
            findViewById(R.id.btnPodcastPlayerPlayStop).setContentDescription(app.getLocalizedString("talkback_play_button"));
        }
        // The remaining buttons get fixed localized labels whatever control group updateControls
        // later shows.
        findViewById(R.id.btnPrevious).setContentDescription(app.getLocalizedString("access_now_playing_previous_station_button"));
        findViewById(R.id.btnNext).setContentDescription(app.getLocalizedString("access_now_playing_next_station_button"));
        findViewById(R.id.btnRewind).setContentDescription(app.getLocalizedString("access_now_playing_rewind_button"));
        findViewById(R.id.btnRestart).setContentDescription(app.getLocalizedString("access_now_playing_restart_button"));
        findViewById(R.id.btnForward30Secs).setContentDescription(app.getLocalizedString("access_now_playing_forward_30s_button"));
        findViewById(R.id.txtShowMoreLine3).setContentDescription(app.getLocalizedString("access_now_playing_show_more_button"));
        findViewById(R.id.txtNowPlayingPodcastLine3).setContentDescription(app.getLocalizedString("access_now_playing_show_less_button"));
        findViewById(R.id.btnSkip).setContentDescription(app.getLocalizedString("access_now_playing_skip_button"));
        findViewById(R.id.btnRadioSkip).setContentDescription(app.getLocalizedString("access_now_playing_skip_button"));
        findViewById(R.id.btnMore).setContentDescription(app.getLocalizedString("access_now_playing_more_button"));
        findViewById(R.id.btnRadioMore).setContentDescription(app.getLocalizedString("access_now_playing_more_button"));
        findViewById(R.id.btnLive).setContentDescription(app.getLocalizedString("access_now_playing_live_button"));
        findViewById(R.id.btnRadioLive1).setContentDescription(app.getLocalizedString("access_now_playing_live_button"));
        findViewById(R.id.btnRadioLive2).setContentDescription(app.getLocalizedString("access_now_playing_live_button"));
        findViewById(R.id.btnPodcastMore).setContentDescription(app.getLocalizedString("access_now_playing_more_button"));

        // Init controls
        updateControls();

        // Swipe down
        findViewById(R.id.root).setOnTouchListener(new SwipeTouchListener(NowPlayingActivity.this) {
            @Override
            public void onSwipeDown() {
                // Navigate back
                finishAfterTransition();
            }
        });

        // Analytics open
        AnalyticsTracker.getInstance().logEvent("menu", "drawer", "open", 0);

        // Add observer
        TracklistManager.getInstance().addObserver(this);

        // Update list
        updateTrackList();

        // Update playlist
        if (app.lastPlayerState != StreamingApplication.PlayerState.PLAYING && app.playerState != StreamingApplication.PlayerState.PLAYING) {
            // The audibles feed is started only when neither the previous nor the current player
            // state is PLAYING.
            app.startAudiblesFeed();
        }

        castConnected = AimChromecast.getInstance().isConnected();

        isActive = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; results from the sign-in page (request 1234) and the
        // on-demand more page (request 1240) get no further handling in this class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // Observers are removed here and re-added in onResume, so feed updates reach the page only
        // while it is in the foreground, and cast polling stops with them. Any exception is
        // swallowed so super.onPause still runs.
        try {
            if (app != null) {
                app.audiblesFeed.deleteObserver(this);
                app.currentStationFeed.deleteObserver(this);
            }

            // Reset cast monitor timer
            cancelCastMonitorTimer();
        } catch (Exception ex) {}

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The tracklist observer added in onCreate is released here, and the audibles feed is
        // stopped rather than just unobserved.
        super.onDestroy();

        // Analytics close
        AnalyticsTracker.getInstance().logEvent("menu", "drawer", "close", 0);

        if (app != null) {
            app.audiblesFeed.stopFeed();
        }
        TracklistManager.getInstance().deleteObserver(this);

        try {
            // The timer is cancelled before handler is cleared; afterwards setCastMonitorTimer and
            // cancelCastMonitorTimer do nothing because of their null checks.
            cancelCastMonitorTimer();

            // Clearing app makes later update(), audioEventReceived and updateHeaderColors calls
            // return early, since each checks it for null.
            app = null;
            toolbar = null;
            progressSeekBar = null;
            itemsRecyclerView = null;
            itemsAdapter = null;
            pageManager = null;
            liveControls = null;
            liveSeekableControls = null;
            trackListBehavior = null;
            tracklistAdapter = null;
            handler = null;
        } catch (Exception ex) {}

        // Clear running transitions held for the decor view
        try {
            // Reads TransitionManager's private static sRunningTransitions by reflection, a
            // thread-local weak reference to a map from scene root to its running transitions, and
            // removes this window's decor view from it so the map no longer holds that view. Any
            // failure, such as the field not existing, is caught and printed.
            Field sRunningTransitions = TransitionManager.class.getDeclaredField("sRunningTransitions");
            sRunningTransitions.setAccessible(true);
            @SuppressWarnings("unchecked")
            ThreadLocal<WeakReference<ArrayMap<ViewGroup,ArrayList<Transition>>>> runningTransitions = (ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>)sRunningTransitions.get(TransitionManager.class);
            // Either level can be empty: no map for this thread, or a weak reference whose map is
            // already gone.
            if (runningTransitions.get() == null || runningTransitions.get().get() == null) {
                // Do nothing
            } else {
                ArrayMap<ViewGroup,ArrayList<Transition>> transitions = runningTransitions.get().get();
                View v = getWindow().getDecorView();
                if (transitions.containsKey(v)) {
                    transitions.remove(v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        isActive = false;
    }

    @Override
    public void onResume() {

        // Mirrors onPause: observers are attached again and cast polling restarts, the live
        // controls are redrawn for the current live state, and a full refresh is queued to catch
        // feed changes missed while paused. Exceptions are swallowed so super.onResume still runs.
        try {
            if (app != null) {
                app.audiblesFeed.addObserver(this);
                app.currentStationFeed.addObserver(this);
            }

            // Start cast monitor timer
            setCastMonitorTimer();

            boolean isLive = StationManager.getInstance().isLive();
            if (liveControls != null) {
                liveControls.post(new LiveControlsRunnable(this, isLive));
            }

            AppLog.debug("15M Refresh list");
            AppLog.debug("refresh()");
            runOnUiThread(new RefreshNowPlayingRunnable(NowPlayingActivity.this));
        } catch (Exception ex) {}

        super.onResume();
    }

    /**
     * Schedules castMonitorTask one second ahead; removing any pending copy first keeps at most
     * one scheduled, so calls from onResume and from the task itself do not stack up polls.
     */
    private void setCastMonitorTimer() {
        AppLog.debug("setCastMonitorTimer()");
        if (handler != null) {
            handler.removeCallbacks(castMonitorTask);
            handler.postDelayed(castMonitorTask, 1000);
        }
    }

    /**
     * Ends the polling loop by removing the pending post; does nothing once handler is null.
     */
    private void cancelCastMonitorTimer() {
        AppLog.debug("CON cancelCastMonitorTimer()");
        if (handler != null) {
            handler.removeCallbacks(castMonitorTask);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        AppLog.debug("CC onCreateOptionsMenu()");

        // Clearing first stops repeated menu creation from duplicating items; the inflated menu is
        // then passed to setupChromecastMenu.
        menu.clear();

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.now_playing_menu, menu);

        setupChromecastMenu(menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home closes the page with its exit transition; any other item goes to the superclass, but
     * true is returned whatever super reports, so every item counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:

                // Navigate back
                finishAfterTransition();

                return true;
            default:
                super.onOptionsItemSelected(item);
                return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over so the page leaves through finishAfterTransition and plays the slide
        // exit; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Navigate back
            finishAfterTransition();

            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        AppLog.debug("update()");

        // Called by each observed source: the audibles feed, the current station feed and the
        // tracklist manager. The superclass handles the update first, and nothing more happens
        // once onDestroy has cleared app.
        super.update(observable, data);

        if (app == null) {
            return;
        }

        // Audibles changes refresh the whole page; station feed changes redraw now-playing only
        // while radio is shown, since on-demand items carry their own info; tracklist changes
        // redraw the sheet one second later, and only if a sheet has been set up.
        if (observable == app.audiblesFeed) {
            AppLog.debug("observable == relatedAudiblesFeed");
            AppLog.debug("refresh()");
            runOnUiThread(new RefreshNowPlayingRunnable(NowPlayingActivity.this));
        } else if (observable == app.currentStationFeed) {
            AppLog.debug("SHA observable == listenApp.currentStationFeed");

            if (app.onDemandPlaylist.size() == 0) {
                updateNowPlaying();
            }
        } else if (observable == TracklistManager.getInstance()) {
            if (tracklistAdapter != null) {
                // The delay is posted on the recommended list view, so the redraw runs on the UI
                // thread.
                itemsRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateTracklistItems();
                    }
                }, 1000);
            }
        }

    }

    /**
     * Chooses what sits below the player: for radio (empty on-demand playlist) the station's
     * recent tracks sheet; for a listenagain item its tracklist sheet in the darkened station
     * colour; for other on-demand items the recommended row and no sheet. A full page refresh is
     * queued at the end. app is read without a null check, so onCreate's checks must have passed.
     */
    public void updateTrackList() {

        if (app.onDemandPlaylist.size() == 0) {
            // Hide recommended list
            itemsRecyclerView.setVisibility(View.GONE);

            // Show recently played
            showRecentTracklist(app.currentStation);
        } else {
            // Hide recently played

            // Remove bottom sheet callback
            if (trackListBehavior != null) {
                // The callback is detached and the behavior dropped before the sheet is hidden, so
                // state changes no longer swap the open/close icon and a later showTracklist can
                // attach it again.
                trackListBehavior.removeBottomSheetCallback(bottomSheetCallback);
                trackListBehavior = null;
            }

            findViewById(R.id.lytTrackList).setVisibility(View.GONE);

            // Get audible object from playlist
            AudibleOnDemandItem audible = app.onDemandPlaylist.get(app.playlistIndex);
            if (audible.type.equals("listenagain")) {

                // Hide recommended list
                itemsRecyclerView.setVisibility(View.GONE);

                // Get title
                audible.toString();
                String tracklistTitle = app.getLocalizedString("now_playing_tracklist_title");

                // Get color
                int listenAgainColor;
                // Colour rule shared with updateControls and updateHeaderColors: the item's
                // station colour when initFeed knows its station code, otherwise the brand colour;
                // here the result then passes through darkenColor.
                if (audible.stationCode != null) {
                    if (app.initFeed.containsStation(audible.stationCode)) {
                        StationItem station = app.initFeed.getStation(audible.stationCode);
                        listenAgainColor = app.getStationColor(station.getId());
                    } else {
                        listenAgainColor = app.getBrandColor();
                    }
                } else {
                    listenAgainColor = app.getBrandColor();
                }

                // Darken colour
                listenAgainColor = darkenColor(listenAgainColor);

                // Show listen again tracklist
                showTracklist(listenAgainColor, tracklistTitle);
            } else {

                // Show recommended list
                itemsRecyclerView.setVisibility(View.VISIBLE);
            }
        }

        AppLog.debug("refresh()");
        runOnUiThread(new RefreshNowPlayingRunnable(NowPlayingActivity.this));
    }

    /**
     * Titles the sheet with the localized recent-title text, replacing its #STATION# token with
     * the station name, switches the tracklist manager into recent mode, starts its feed from the
     * station's playlist URL, and shows the sheet in the darkened station colour. Items arrive
     * later through update(), which redraws the list.
     */
    public void showRecentTracklist(StationItem item) {

        item.toString();

        String recentTitle = app.getLocalizedString("now_playing_recent_title");
        recentTitle = recentTitle.replace("#STATION#", item.getName());

        // Get color
        int recentStationColor = app.getStationColorInt();

        // Darken colour
        recentStationColor = darkenColor(recentStationColor);

        item.getId();
        // Recent mode is set before the feed starts so its first results are handled in that mode;
        // the station must be present in allStationsFeed, as the lookup result is dereferenced
        // directly.
        TracklistManager.getInstance().setRecentMode(true);
        TracklistManager.getInstance().startFeed(app.allStationsFeed.getStationListItem(item.getId()).stationPlaylistUrl, 0, item.getId());

        // Show recently played tracklist
        showTracklist(recentStationColor, recentTitle);
    }

    /**
     * Makes the sheet visible and binds it to its BottomSheetBehavior, rounds and colours its
     * frame, wires the title and open/close button to the toggle, and installs a new
     * TracklistAdapter before filling it from the tracklist manager. Each call replaces
     * tracklistAdapter, so any earlier adapter is dropped.
     */
    public void showTracklist(int color, String title) {
        LinearLayout lytTracks = (LinearLayout)findViewById(R.id.lytTrackList);
        lytTracks.setVisibility(View.VISIBLE);
        trackListBehavior = BottomSheetBehavior.from(lytTracks);

        // Set up bottom sheet callback (added only once: the behavior skips a callback it holds)
        trackListBehavior.addBottomSheetCallback(bottomSheetCallback);

        // Init frame
        LinearLayout lytFrame = (LinearLayout)lytTracks.findViewById(R.id.lytTrackListFrame);

        float corners = getResources().getDimension(R.dimen.card_corner_radius);
        RoundedOutlineProvider outlineProvider = new RoundedOutlineProvider(corners);
        // Clipping to the rounded outline makes the frame's background and children follow the
        // card corner radius.
        lytFrame.setOutlineProvider(outlineProvider);
        lytFrame.setClipToOutline(true);

        lytFrame.setBackgroundColor(color);

        // Set up open/close btn
        lytTracks.findViewById(R.id.btnOpenClose).setOnClickListener(tracklistToggleListener);
        // The open label is set only here; the bottom sheet callback changes the icon but not this
        // description.
        lytTracks.findViewById(R.id.btnOpenClose).setContentDescription(app.getLocalizedString("access_tracklist_open_button"));

        TextView txtTitle = (TextView)lytTracks.findViewById(R.id.txtTracklistTitle);
        txtTitle.setText(title);
        txtTitle.setOnClickListener(tracklistToggleListener);

        // Empty text
        TextView txtEmpty = (TextView)findViewById(R.id.txtTracklistEmpty);
        txtEmpty.setText(app.getLocalizedString("now_playing_tracklist_empty"));

        // Set up tracklist recyclerview
        RecyclerView tracklistRecyclerView = (RecyclerView)findViewById(R.id.recTracklistItems);
        // Orientation 1 in the constructor is already vertical; setOrientation repeats it.
        tracklistAdapter = new TracklistAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tracklistRecyclerView.setHasFixedSize(true);
        tracklistRecyclerView.setLayoutManager(layoutManager);
        tracklistRecyclerView.setAdapter(tracklistAdapter);

        // Update list items
        updateTracklistItems();
    }

    /**
     * Shows the empty message when the manager has no items (null or an empty list); otherwise
     * submits the items and shows the list. Any exception is swallowed.
     */
    public void updateTracklistItems() {
        try {

            // Get views
            TextView txtEmpty = (TextView)findViewById(R.id.txtTracklistEmpty);
            RecyclerView tracklistRecyclerView = (RecyclerView)findViewById(R.id.recTracklistItems);

            // Get items from manager
            List<PageItem> tracklistItems = TracklistManager.getInstance().getItems();
            if (tracklistItems == null || tracklistItems.size() <= 0) {

                // Show empty
                tracklistRecyclerView.setVisibility(View.GONE);
                txtEmpty.setVisibility(View.VISIBLE);
            } else {

                // Show items
                if (tracklistAdapter != null) {
                    // When tracklistAdapter is null nothing is submitted, yet the list view is
                    // still made visible.
                    tracklistAdapter.submitList(tracklistItems);
                }
                tracklistRecyclerView.setVisibility(View.VISIBLE);
                txtEmpty.setVisibility(View.GONE);
            }
        } catch (Exception ex) {}
    }

    public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            ImageView btnOpenClose = (ImageButton)findViewById(R.id.btnOpenClose);
            // Only the two resting states change the icon; dragging, settling and any other state
            // leave it as it was, and onSlide does nothing.
            switch (newState) {
                // Collapsed
                case 4:
                    btnOpenClose.setImageResource(R.drawable.maximise);

                    break;
                // Expanded
                case 3:
                    btnOpenClose.setImageResource(R.drawable.close);

                    break;
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

    };

    public View.OnClickListener tracklistToggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any state other than collapsed, including one mid-drag, collapses the sheet. The
            // listener is attached only in showTracklist, which sets trackListBehavior first.
            AppLog.debug("onTracklistOpenCLose()");

            // Check state: collapsed (4) opens to expanded (3)
            if (trackListBehavior.getState() == 4) {
                trackListBehavior.setState(3);
            } else {
                trackListBehavior.setState(4);
            }
        }
    };

    public View.OnClickListener playButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold an AudibleItem; this cast relies on it.
            AudibleItem audible = (AudibleItem) v.getTag();
            AppLog.debug("AUD onPlayButtonListener()");

            // Premium-only items open the premium page for non-premium users and do not play.
            // Otherwise haptic feedback fires only when this item is not already playing, then the
            // item plays and the now-playing info, colours, recommended row, tracklist sheet and
            // audibles page are refreshed to match it.
            if (audible.isPremiumOnly && !app.isPremiumUser()) {
                openPremiumDelayed(0);
            } else {
                if (!app.isPlayingOnDemand(audible.toAudibleOnDemandItem())) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                app.playAudible(audible);
                updateNowPlaying();
                tint();
                pageManager.clearItems();
                itemsAdapter.notifyDataSetChanged();
                updateTrackList();

                // Refresh audibles page
                AudiblesFragment audiblesFragment = AudiblesFragment.currentInstance;
                if (audiblesFragment != null) {
                    audiblesFragment.refreshList();
                }
            }
        }
    };

    public View.OnClickListener viewAllButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AppLog.debug("AUD onViewAllButtonListener()");

            // Returns RESULT_OK with page 2 and, when an on-demand item is loaded, the current
            // item's show, then closes the page with its exit transition.
            Intent data = new Intent();
            data.putExtra("page", 2);
            if (app.onDemandPlaylist.size() != 0) {
                data.putExtra("show", app.onDemandPlaylist.get(app.playlistIndex).show);
            }
            setResult(RESULT_OK, data);
            finishAfterTransition();
        }
    };

    public View.OnClickListener signInButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AppLog.debug("AUD onSignInButtonListener()");

            // Opens sign-in with request code 1234, passing fromSettings true and the audio
            // preview text; onActivityResult does nothing extra with the result.
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("fromSettings", true);
            intent.putExtra("audioPreviewIncentiveText", app.getAudioPreviewText());
            startActivityForResult(intent, 1234);
        }
    };

    /**
     * One poll of the cast state: a change from disconnected to connected logs one analytics
     * event, the state is stored, and the task reschedules itself a second later, so it repeats
     * until cancelCastMonitorTimer removes it. An exception ends the loop, since the reschedule
     * sits inside the try.
     */
    public Runnable castMonitorTask = new Runnable() {

        @Override
        public void run() {
            AppLog.debug("CON castMonitorTask()");
            try {
                boolean connected = AimChromecast.getInstance().isConnected();

                // Track a new cast connection
                if (!castConnected && connected) {
                    AnalyticsTracker.getInstance().logEvent("drawer", "cast", null, 0);
                }
                castConnected = connected;

                setCastMonitorTimer();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    // SEEK BAR LISTENER

    public SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // While the user drags, only the bar and labels move; playback does not seek until the
        // touch ends. The target is app.getCurrentPosition() scaled by the bar percentage: 200000
        // at 25 gives 50000, and updateProgress against the same 200000 turns that back into 25.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                int duration = app.getCurrentPosition();
                int newSeek = duration * progress / 100;
                updateProgress(newSeek, app.getCurrentPosition());
                updateTimeLabels(newSeek, app.getCurrentPosition());
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) { }

        // Seeks once on release, using the same scaling with the bar's final percentage.
        public void onStopTrackingTouch(SeekBar seekBar) {
            int duration = app.getCurrentPosition();
            int newSeek = duration * progressSeekBar.getProgress() / 100;
            app.seekTo2(newSeek);
        }

    };

    /**
     * For premium users a cast connection blocks skipping with a message; if the stream has not
     * started, the tap starts it instead; if skipTrack returns false, a message says skipping is
     * unavailable; the page is redrawn in each non-cast case. Non-premium users log a
     * premium-source event and get the purchase flow, or the premium page when the station is
     * missing from allStationsFeed; nothing happens when that feed is null. Exceptions are
     * swallowed.
     */
    public void onSkipButtonListener(View v) {
        try {
            if (app.isPremiumUser()) {
                // Is using chromecast - not allowed to skip
                if (AimChromecast.getInstance().isConnected()) {
                    Toast.makeText(this, app.getLocalizedString("now_playing_skip_unavailable_chromecast"), Toast.LENGTH_LONG).show();
                    return;
                }

                // Not started yet
                if (!app.isStreamingPlaying()) {
                    app.sendStreamStart();
                } else if (!StationManager.getInstance().skipTrack()) {
                    Toast.makeText(this, app.getLocalizedString("now_playing_skip_unavailable"), Toast.LENGTH_LONG).show();
                }
                // the skips left and the live button follow the skip
                updateNowPlaying();
            } else {
                if (app != null) {
                    if (app.allStationsFeed != null) {
                        StationListItem stationItem = app.allStationsFeed.getStationListItem(app.currentStation.getId());
                        if (stationItem != null) {
                            AnalyticsTracker.getInstance().logEvent("premium_source", "skip", stationItem.getAnalyticsId(), 1);

                            // Post to the main looper
                            new Handler(Looper.getMainLooper()).postDelayed(new PremiumPurchaseRunnable(NowPlayingActivity.this), 0);
                        } else {
                            openPremiumDelayed(0);
                        }
                    }
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * The premium gate applies only when premium is enabled and the user lacks it. Otherwise the
     * station steps back, the recommended row is cleared and hidden, the recent tracklist for the
     * new current station is shown, colours are re-applied and the home page list is refreshed.
     */
    public void onPreviousButtonListener(View v) {
        if (app.isPremiumEnabled() && !app.isPremiumUser()) {
            openPremiumDelayed(0);
        } else {
            StationManager.getInstance().previous();
            updateNowPlaying();
            pageManager.clearItems();
            itemsAdapter.notifyDataSetChanged();
            itemsRecyclerView.setVisibility(View.GONE);
            showRecentTracklist(app.currentStation);
            tint();

            // Refresh home page
            HomeBaseFragment homeFragment = HomeBaseFragment.instance;
            if (homeFragment != null) {
                homeFragment.refreshItems();
            }
        }
    }

    /**
     * Same gate and sequence as onPreviousButtonListener, stepping with next() instead.
     */
    public void onNextButtonListener(View v) {
        if (app.isPremiumEnabled() && !app.isPremiumUser()) {
            openPremiumDelayed(0);
        } else {
            StationManager.getInstance().next();
            updateNowPlaying();
            pageManager.clearItems();
            itemsAdapter.notifyDataSetChanged();
            itemsRecyclerView.setVisibility(View.GONE);
            showRecentTracklist(app.currentStation);
            tint();

            // Refresh home page
            HomeBaseFragment homeFragment = HomeBaseFragment.instance;
            if (homeFragment != null) {
                homeFragment.refreshItems();
            }
        }
    }

    public void onShowMoreButtonListener(View v) {
        // Shows the podcast details panel; onShowLessButtonListener hides it again.
        findViewById(R.id.lytPodcastShowMoreInfo).setVisibility(View.VISIBLE);
    }

    public void onShowLessButtonListener(View v) {
        findViewById(R.id.lytPodcastShowMoreInfo).setVisibility(View.GONE);
    }

    // ON DEMAND - rewind, restart, etc.

    public void onPodcastMoreButtonListener(View v) {
        // Opens the on-demand more page with request code 1240; onActivityResult only forwards the
        // result.
        Intent i = new Intent(activity, OnDemandMoreActivity.class);
        startActivityForResult(i, 1240);
    }

    public void onRestartButtonListener(View v) {

        // When neither on-demand flag reports playing, playback is stopped and resumed at 0; while
        // playing it seeks to 100 and, for the second flag, calls replay. Either way the bar and
        // labels show 0 against app.getCurrentPosition().
        if (!application.isOnDemandPlaying() && !application.isOnDemandPlaying2()) {

            // Restart
            application.stopPlayback();
            application.resumeAt(0);

        } else {

            // Restart
            app.seekTo2(100);
            if (app.isOnDemandPlaying2()) {
                app.replay();
            }
        }

        // Reset seek bar
        updateProgress(0, app.getCurrentPosition());
        updateTimeLabels(0, app.getCurrentPosition());
    }

    public void onRewindButtonListener(View v) {
        // Goes back 30000 ms from app.getBufferPosition(), clamped at 0: from 20000 the target is
        // -10000, so it seeks to 0. A target of exactly 0 also takes the else branch, with the
        // same result.
        long newPos = app.getBufferPosition() - 30000;
        if (newPos > 0) {
            app.seekTo2((int)newPos);
            updateProgress((int)newPos, app.getCurrentPosition());
            updateTimeLabels((int)newPos, app.getCurrentPosition());
        } else {
            app.seekTo2(0);
            updateProgress(0, app.getCurrentPosition());
            updateTimeLabels(0, app.getCurrentPosition());
        }
    }

    public void onForward30SecsButtonListener(View v) {
        // Goes forward 30000 ms, capped at app.getCurrentPosition(): with buffer position 100000
        // and current position 120000, the target 130000 passes the cap, so it seeks to 120000 and
        // the bar shows 100.
        long newPos = app.getBufferPosition() + 30000;
        if (newPos < app.getCurrentPosition()) {
            app.seekTo2((int)newPos);
            updateProgress((int)newPos, app.getCurrentPosition());
            updateTimeLabels((int)newPos, app.getCurrentPosition());
        } else {
            app.seekTo2(app.getCurrentPosition());
            updateProgress(app.getCurrentPosition(), app.getCurrentPosition());
            updateTimeLabels(app.getCurrentPosition(), app.getCurrentPosition());
        }
    }

    public void onRadioStartButtonListener(View v) {
    }

    public void onRadioLiveButtonListener(View v) {
        // Only delegates to StationManager; the page is not redrawn here.
        StationManager.getInstance().returnToLive();
    }

    public void onMoreButtonListener(View v) {
        openStationMore(app.currentStation.getId());
    }

    /**
     * Converts a position to a 0–100 percentage. For example, 90000 of 360000 gives 25. If either
     * value is zero or negative the bar shows 0, which also avoids dividing by zero. The product
     * is computed as a long so it cannot overflow.
     */
    public void updateProgress(int progress, int bufferProgress) {
        int progressScaled = 0;
        if (progress > 0 && bufferProgress > 0) {
            progressScaled = (int) ((long) progress * 100 / bufferProgress);
        }

        // Primary and secondary progress get the same value, so no separate buffered range is
        // drawn.
        progressSeekBar.setProgress(progressScaled);
        progressSeekBar.setSecondaryProgress(progressScaled);
    }

    /**
     * Formats milliseconds as clock fields: 65000 gives 01:05 and 3725000 gives 1:02:05, with
     * hours shown only when non-zero. Hours wrap at 24, so 90000000 (25 hours) gives 1:00:00. Zero
     * or negative input gives 00:00.
     */
    public static String formatTimecode(int duration) {
        if (duration > 0) {
            int seconds = (duration / 1000) % 60;
            int minutes = (duration / (1000 * 60)) % 60;
            int hours = (duration / (1000 * 60 * 60)) % 24;
            if (hours > 0) {
                return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
            } else {
                return String.format(Locale.US, "%02d:%02d", minutes, seconds);
            }
        } else {
            return "00:00";
        }
    }

    /**
     * Spells out the same fields in English words for the spoken labels: 3725000 gives 1 hours 02
     * minutes 05 seconds and 65000 gives 01 minutes 05 seconds. There is no zero check, so 0 gives
     * 00 minutes 00 seconds.
     */
    public static String formatLongDuration(int duration) {

        // TODO localise

        int seconds = (duration / 1000) % 60;
        int minutes = (duration / (1000 * 60)) % 60;
        int hours = (duration / (1000 * 60 * 60)) % 24;
        if (hours > 0) {
            return String.format(Locale.US, "%d hours %02d minutes %02d seconds", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d minutes %02d seconds", minutes, seconds);
        }
    }

    /**
     * Writes both labels and their spoken descriptions; progress 65000 shows 01:05 and reads
     * Progress 01 minutes 05 seconds. Only txtProgress is null-checked, so the two views are
     * expected to exist together in the layout.
     */
    public void updateTimeLabels(int progress, int duration) {
        TextView txtProgress = (TextView)findViewById(R.id.txtProgress);
        TextView txtDuration = (TextView)findViewById(R.id.txtDuration);

        if (txtProgress != null) {
            txtProgress.setText(formatTimecode(progress));
            txtProgress.setContentDescription("Progress " + formatLongDuration(progress));
            txtDuration.setText(formatTimecode(duration));
            txtDuration.setContentDescription("Duration " + formatLongDuration(duration));
        }
    }

    @Override
    public void audioEventReceived(AudioEvent audioEvent) {
        // On-demand progress and stop events change views through runOnUiThread; NEXT and PREVIOUS
        // rebuild the tracklist, now-playing info and colours directly. LIVE and LIVE_SEEKABLE
        // events post runnables that redraw the live and skip controls from StationManager's
        // current state. Other types and states get only the superclass handling.
        super.audioEventReceived(audioEvent);

        if (application == null || app == null) {
            return;
        }

        // On demand
        if (audioEvent.type == AudioEvent.AudioType.ON_DEMAND) {
            switch (audioEvent.state) {
                case PROGRESS:

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Progress and duration arrive in the event data as progressMs and
                            // durationMs; the bar shows their ratio, so 45000 of 180000 shows 25.
                            int progress = audioEvent.data.getInt("progressMs");
                            int bufferProgress = audioEvent.data.getInt("durationMs");

                            updateProgress(progress, bufferProgress);
                            updateTimeLabels(progress, bufferProgress);
                        }

                    });

                    return;
                case STOPPED:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // After a stop the bar and progress label return to 0, measured
                            // against the player's current position.
                            updateProgress(0, (int)application.getCurrentPosition());
                            updateTimeLabels(0, (int)application.getCurrentPosition());
                        }

                    });

                    return;
                case NEXT:
                case PREVIOUS:

                    updateTrackList();
                    updateNowPlaying();
                    tint();

                    return;
            }
        } else if (audioEvent.type == AudioEvent.AudioType.LIVE || audioEvent.type == AudioEvent.AudioType.LIVE_SEEKABLE) {
            boolean isLive = StationManager.getInstance().isLive();
            if (liveControls != null) {
                liveControls.post(new LiveControlsRunnable(this, isLive));
            }

            boolean canSkip = StationManager.getInstance().canSkip();
            // playBarLayout is assigned in updateControls; the check covers events that arrive
            // before then.
            if (playBarLayout != null) {
                playBarLayout.post(new SkipControlsRunnable(this, canSkip));
            }
        }
    }

    /**
     * Re-reads the play bar views and rebuilds which control group is visible. An empty on-demand
     * playlist means radio: premium HLS stations get the seekable group with live and skip
     * buttons, other stations get classic buttons with either a premium skip or previous and next.
     * Otherwise the podcast group shows and the seek bar is tinted from the item's station. It
     * runs at the start of each updateNowPlaying, so every now-playing refresh also refreshes
     * controls.
     */
    public void updateControls() {
        playBarLayout = (RelativeLayout)findViewById(R.id.lytControls);
        liveControls = (LinearLayout)playBarLayout.findViewById(R.id.lytLive);
        liveSeekableControls = (LinearLayout)playBarLayout.findViewById(R.id.lytLiveSeekable);
        if (app.onDemandPlaylist.size() == 0) {

            // Hide controls
            playBarLayout.findViewById(R.id.lytPodcastControls).setVisibility(View.GONE);

            // Check if HLS radio available
            if (app.isPremiumEnabled() && StationManager.getInstance().isHls()) {
                // Hide classic radio buttons
                playBarLayout.findViewById(R.id.lytRadioControls).setVisibility(View.GONE);

                // Show HLS radio buttons
                playBarLayout.findViewById(R.id.lytRadioSeekableControls).setVisibility(View.VISIBLE);

                // Buttons
                playBarLayout.findViewById(R.id.btnRadioStart1).setVisibility(View.INVISIBLE);
                // In the seekable group the first live button shows only when playback is behind
                // live; both start buttons and the second live button stay hidden.
                playBarLayout.findViewById(R.id.btnRadioLive1).setVisibility(StationManager.getInstance().isLive() ? View.GONE : View.VISIBLE);
                playBarLayout.findViewById(R.id.btnRadioStart2).setVisibility(View.GONE);

                StationManager.getInstance().canSkip();

                // Check if HLS DVR skip enabled
                if (StationManager.getInstance().isHlsDvrSkipEnabled() && StationManager.getInstance().canSkip()) {
                    // Skip and its remaining-skips count appear only when DVR skipping is enabled
                    // and a skip is possible right now.
                    playBarLayout.findViewById(R.id.btnRadioSkip).setVisibility(View.VISIBLE);
                    playBarLayout.findViewById(R.id.lytRadioPremium).setVisibility(View.VISIBLE);

                    // Set skips available
                    TextView txtPremiumSkips = (TextView)playBarLayout.findViewById(R.id.txtRadioPremiumSkips);
                    txtPremiumSkips.setText(String.valueOf(StationSkipManager.getInstance().getSkipsAvailable()));
                } else {
                    playBarLayout.findViewById(R.id.btnRadioSkip).setVisibility(View.GONE);
                    playBarLayout.findViewById(R.id.lytRadioPremium).setVisibility(View.GONE);
                }

                playBarLayout.findViewById(R.id.btnRadioLive2).setVisibility(View.GONE);
            } else {

                // Show controls
                playBarLayout.findViewById(R.id.lytRadioControls).setVisibility(View.VISIBLE);

                // Hide HLS radio buttons
                playBarLayout.findViewById(R.id.lytRadioSeekableControls).setVisibility(View.GONE);

                // Show live button when a track was skipped
                playBarLayout.findViewById(R.id.btnLive).setVisibility(StationManager.getInstance().isSkipTrack() ? View.VISIBLE : View.GONE);

                // Check if can skip
                if (app.isPremiumEnabled() && StationManager.getInstance().isSkipEnabled()) {
                    // Skip mode hides previous as INVISIBLE, keeping its space in the row, while
                    // next is GONE; premium users see the skips left, others see the premium badge
                    // instead.
                    playBarLayout.findViewById(R.id.btnPrevious).setVisibility(View.INVISIBLE);
                    playBarLayout.findViewById(R.id.btnNext).setVisibility(View.GONE);
                    if (StationManager.getInstance().canSkip()) {
                        playBarLayout.findViewById(R.id.btnSkip).setVisibility(View.VISIBLE);
                        playBarLayout.findViewById(R.id.lytPremium).setVisibility(View.VISIBLE);
                        if (app.isPremiumUser()) {
                            playBarLayout.findViewById(R.id.imgPremium).setVisibility(View.GONE);
                            playBarLayout.findViewById(R.id.txtPremiumSkips).setVisibility(View.VISIBLE);

                            // Set skips available
                            TextView txtPremiumSkips = (TextView)playBarLayout.findViewById(R.id.txtPremiumSkips);
                            txtPremiumSkips.setText(String.valueOf(StationSkipManager.getInstance().getSkipsAvailable()));
                        } else {
                            playBarLayout.findViewById(R.id.imgPremium).setVisibility(View.VISIBLE);
                            playBarLayout.findViewById(R.id.txtPremiumSkips).setVisibility(View.GONE);
                        }
                    } else {
                        playBarLayout.findViewById(R.id.btnSkip).setVisibility(View.GONE);
                        playBarLayout.findViewById(R.id.lytPremium).setVisibility(View.GONE);
                        playBarLayout.findViewById(R.id.imgPremium).setVisibility(View.GONE);
                    }
                } else {

                    // Outside skip mode previous and next follow canSwitchStation, and all skip UI
                    // is hidden.
                    playBarLayout.findViewById(R.id.btnPrevious).setVisibility(app.canSwitchStation() ? View.VISIBLE : View.GONE);
                    playBarLayout.findViewById(R.id.btnNext).setVisibility(app.canSwitchStation() ? View.VISIBLE : View.GONE);
                    playBarLayout.findViewById(R.id.btnSkip).setVisibility(View.GONE);
                    playBarLayout.findViewById(R.id.lytPremium).setVisibility(View.GONE);
                    playBarLayout.findViewById(R.id.imgPremium).setVisibility(View.GONE);
                }
            }

            // Live
            TextView txtLive = (TextView)findViewById(R.id.txtLive);
            txtLive.setText(app.getLocalizedString("now_playing_live"));

            ImageView imgLive = (ImageView)findViewById(R.id.imgLive);
            imgLive.setImageResource(R.drawable.anim_live_pulse_white);

            AnimationDrawable animLivePulse = (AnimationDrawable)imgLive.getDrawable();
            // Both live pulse animations restart on each call: setVisible(true, true) resets the
            // frame sequence to its first frame before start().
            animLivePulse.setVisible(true, true);
            animLivePulse.start();

            // Live
            TextView txtLiveSeekable = (TextView)findViewById(R.id.txtLiveSeekable);
            txtLiveSeekable.setText(app.getLocalizedString("now_playing_live"));

            ImageView imgLiveSeekable = (ImageView)findViewById(R.id.imgLiveSeekable);
            imgLiveSeekable.setImageResource(R.drawable.anim_live_pulse_white);

            AnimationDrawable animLivePulseSeekable = (AnimationDrawable)imgLiveSeekable.getDrawable();
            animLivePulseSeekable.setVisible(true, true);
            animLivePulseSeekable.start();
        } else {

            // Hide controls
            playBarLayout.findViewById(R.id.lytRadioControls).setVisibility(View.GONE);
            playBarLayout.findViewById(R.id.lytRadioSeekableControls).setVisibility(View.GONE);

            // Show controls
            playBarLayout.findViewById(R.id.lytPodcastControls).setVisibility(View.VISIBLE);

            // This branch always shows the three on-demand buttons, gives the seek bar its thumb
            // and enables it.
            findViewById(R.id.btnRestart).setVisibility(View.VISIBLE);
            findViewById(R.id.btnRewind).setVisibility(View.VISIBLE);
            findViewById(R.id.btnForward30Secs).setVisibility(View.VISIBLE);

            progressSeekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb));

            // Get audible object from playlist
            AudibleOnDemandItem audible = app.onDemandPlaylist.get(app.playlistIndex);
            // Seek bar color
            Drawable drawable = progressSeekBar.getProgressDrawable();
            int color;
            if (audible.stationCode != null) {
                if (app.initFeed.containsStation(audible.stationCode)) {
                    StationItem station = app.initFeed.getStation(audible.stationCode);
                    color = app.getStationColor(station.getId());
                } else {
                    color = app.getBrandColor();
                }
            } else {
                color = app.getBrandColor();
            }
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // The colour is brightened by adding 0.2 to its HSV value, so a value of 0.5 becomes
            // 0.7, and MULTIPLY tints the progress drawable with the result.
            hsv[2] += 0.2f;
            drawable.setColorFilter(Color.HSVToColor(hsv), PorterDuff.Mode.MULTIPLY);

            progressSeekBar.setEnabled(true);
        }
    }

    @Override
    public void tint() {
        AppLog.debug("tint()");
        // Runs the superclass tint, then re-applies this page's logo, toolbar, card and background
        // colours.
        super.tint();
        updateHeaderColors();
    }

    @Override
    public void updateNowPlaying() {
        AppLog.debug("NOWP updateNowPlaying()");

        // Everything runs through runOnUiThread, so callers on any thread may use it.
        // updateControls always runs, but when suppressNowPlaying is set the artwork and text stay
        // unchanged. Player buttons are redrawn last from app.playerState, and any exception is
        // printed rather than thrown.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    updateControls();

                    if (app.suppressNowPlaying) {
                        return;
                    }

                    ImageView imgNowPlaying = (ImageView)findViewById(R.id.imgNowPlaying);
                    TextView txtLine1 = (TextView)findViewById(R.id.txtNowPlayingLine1);
                    TextView txtLine2 = (TextView)findViewById(R.id.txtNowPlayingLine2);

                    if (app.onDemandPlaylist.size() == 0) {

                        // Hide podcast info view
                        findViewById(R.id.lytPodcastInfo).setVisibility(View.GONE);

                        AppLog.debug("NOWP listenApp.isPlaying(): " + app.isStreamingPlaying());

                        // Get station items
                        StationListItem stationListItem = app.currentStationFeed.getStationListItem(app.currentStation.getId());
                        // For the app's own stations the show data comes from appStationsFeed
                        // instead of the current station feed.
                        if (app.isCurrentStationAppStation()) {
                            stationListItem = app.appStationsFeed.getStationListItem(app.currentStation.getId());
                        }

                        // A now-playing event image wins over the station hero, and song title and
                        // artist are shown only when both are non-empty, otherwise station name
                        // and description. Without a now-playing item the show image and show info
                        // are used when the station entry has an image, else the hero and
                        // description, and the first text line is always the station name.
                        NowPlayingItem nowPlayingItem = app.getCurrentNowPlaying();
                        if (nowPlayingItem != null) {
                            if (nowPlayingItem.eventImageUrl != null) {
                                Glide.with(NowPlayingActivity.this).load(nowPlayingItem.eventImageUrl).apply(new RequestOptions()).into(imgNowPlaying);
                            } else {
                                Glide.with(NowPlayingActivity.this).load(app.currentStation.getHeroUrl()).apply(new RequestOptions()).into(imgNowPlaying);
                            }
                            if (nowPlayingItem.eventSongTitle == null || nowPlayingItem.eventSongTitle.isEmpty() || nowPlayingItem.eventSongArtist == null || nowPlayingItem.eventSongArtist.isEmpty()) {
                                txtLine1.setText(app.getDisplayStationName());
                                txtLine2.setText(app.currentStation.getDescription());
                            } else {
                                txtLine1.setText(nowPlayingItem.eventSongTitle);
                                txtLine2.setText(nowPlayingItem.eventSongArtist);
                            }
                        } else {
                            if (stationListItem != null) {
                                if (stationListItem.getShowImageUrl() != null) {
                                    Glide.with(NowPlayingActivity.this).load(stationListItem.getShowImageUrl()).apply(new RequestOptions()).into(imgNowPlaying);
                                    txtLine2.setText(stationListItem.getShowInfo());
                                } else {
                                    Glide.with(NowPlayingActivity.this).load(app.currentStation.getHeroUrl()).apply(new RequestOptions()).into(imgNowPlaying);
                                    txtLine2.setText(app.currentStation.getDescription());
                                }
                            } else {
                                Glide.with(NowPlayingActivity.this).load(app.currentStation.getHeroUrl()).apply(new RequestOptions()).into(imgNowPlaying);
                                txtLine2.setText(app.currentStation.getDescription());
                            }

                            txtLine1.setText(app.getDisplayStationName());
                        }
                    } else {
                        // Get audible from playlist
                        AudibleOnDemandItem audible = app.onDemandPlaylist.get(app.playlistIndex);
                        AppLog.debug("currentOnDemand.type: " + audible.type);

                        if (audible.imageUrl != null) {
                            Glide.with(NowPlayingActivity.this).load(audible.imageUrl).apply(new RequestOptions()).into(imgNowPlaying);
                        } else {
                            // Items without an image fall back to the hero of the station named by
                            // the deepLinkDefaultStation config value.
                            Glide.with(NowPlayingActivity.this).load(app.initFeed.getStation(app.globalConfigFeed.getConfigValue(ApiUrls.appCode, "deepLinkDefaultStation")).getHeroUrl()).apply(new RequestOptions()).into(imgNowPlaying);
                        }

                        // Check if audible is podcast
                        if (audible.type.equals("podcast_episode")) {

                            // Hide audible info view
                            findViewById(R.id.lytInfo).setVisibility(View.GONE);

                            // Show podcast info view
                            findViewById(R.id.lytPodcastInfo).setVisibility(View.VISIBLE);

                            // Podcast episodes swap the generic info view for the podcast view and
                            // fill both the collapsed summary and the show more panel; the episode
                            // artwork is hidden in each where the item has no image.
                            ImageView imgPodcast = (ImageView)findViewById(R.id.imgPodcast);
                            if (audible.imageUrl != null) {
                                imgPodcast.setVisibility(View.VISIBLE);
                                Glide.with(NowPlayingActivity.this).load(audible.imageUrl).apply(new RequestOptions()).into(imgPodcast);
                            } else {
                                imgPodcast.setVisibility(View.GONE);
                            }

                            // Set up podcast info
                            TextView txtPodcastLine1 = (TextView)findViewById(R.id.txtNowPlayingPodcastLine1);
                            TextView txtPodcastLine2 = (TextView)findViewById(R.id.txtNowPlayingPodcastLine2);
                            TextView txtPodcastLine3 = (TextView)findViewById(R.id.txtNowPlayingPodcastLine3);

                            txtPodcastLine1.setText(audible.show);
                            txtPodcastLine2.setText(audible.title);

                            txtPodcastLine3.setText(app.getLocalizedString("now_playing_podcast_show_more"));
                            txtPodcastLine3.setTextColor(app.getPrimaryColor());

                            // Set up show more info
                            ImageView imgShowMore = (ImageView)findViewById(R.id.imgShowMore);
                            if (audible.imageUrl != null) {
                                imgShowMore.setVisibility(View.VISIBLE);
                                Glide.with(NowPlayingActivity.this).load(audible.imageUrl).apply(new RequestOptions()).into(imgShowMore);
                            } else {
                                imgShowMore.setVisibility(View.GONE);
                            }

                            // Get views
                            TextView txtShowMoreLine1 = (TextView)findViewById(R.id.txtShowMoreLine1);
                            TextView txtShowMoreLine2 = (TextView)findViewById(R.id.txtShowMoreLine2);
                            TextView txtShowMoreLine3 = (TextView)findViewById(R.id.txtShowMoreLine3);
                            TextView txtShowMoreSeasonEpisode = (TextView)findViewById(R.id.txtShowMoreSeasonEpisode);
                            TextView txtShowMoreShowNotesTitle = (TextView)findViewById(R.id.txtShowMoreShowNotesTitle);
                            TextView txtShowMoreShowNotes = (TextView)findViewById(R.id.txtShowMoreShowNotes);

                            // Set text
                            txtShowMoreLine1.setText(audible.show);
                            txtShowMoreLine2.setText(audible.title);

                            txtShowMoreLine3.setText(app.getLocalizedString("now_playing_podcast_show_less"));
                            txtShowMoreLine3.setTextColor(app.getPrimaryColor());

                            ShowItem showItem = app.showsFeed.getShowItemByName(audible.show);
                            // Season and episode text is built from localized labels and the show
                            // found by name in the shows feed.
                            txtShowMoreSeasonEpisode.setText(audible.getSeasonEpisodeInfo(app.getLocalizedString("now_playing_podcast_season"), app.getLocalizedString("now_playing_podcast_episode"), showItem));
                            txtShowMoreSeasonEpisode.setTextColor(app.getPrimaryColor());

                            txtShowMoreShowNotesTitle.setText(app.getLocalizedString("episode_preview_show_notes"));
                            txtShowMoreShowNotesTitle.setTextColor(app.getPrimaryColor());

                            txtShowMoreShowNotes.setText(audible.description);
                        } else {

                            // Show audible info view, hide podcast info view
                            findViewById(R.id.lytInfo).setVisibility(View.VISIBLE);
                            findViewById(R.id.lytPodcastInfo).setVisibility(View.GONE);

                            // Set strings
                            txtLine1.setText(audible.title);
                            txtLine2.setText(audible.description);
                        }

                        // Get onDemandInfo object from application
                        OnDemandInfo currentOnDemandInfo = application.findOnDemandInfo(String.valueOf(audible.id));

                        // The saved position and duration for this item, looked up by its id as a
                        // string, restore the bar; with no saved info the bar keeps what it showed
                        // before.
                        if (currentOnDemandInfo != null) {
                            updateProgress(currentOnDemandInfo.position, currentOnDemandInfo.duration);
                            updateTimeLabels(currentOnDemandInfo.position, currentOnDemandInfo.duration);
                        }
                    }

                    updatePlayerButtons(app.playerState);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });
    }

    /**
     * Picks the header colour and logo: after refreshStationTheme the defaults are
     * app.stationColor and the white logo. Radio uses the current station's header logo; an
     * on-demand item from a station known to initFeed uses that station's colour and header logo;
     * any other on-demand item uses the brand colour with the white logo. The colour then goes to
     * the recommended cards, toolbar, page root and play bar.
     */
    public void updateHeaderColors() {

        if (app != null) {
            app.refreshStationTheme();

            int primaryColor = app.stationColor;
            String stationHeaderLogo = app.getWhiteLogoUrl();

            if (app.onDemandPlaylist.size() == 0) {

                // Use the station header logo if radio station
                stationHeaderLogo = app.currentStation.getHeaderLogoUrl();
            } else {

                // Get audible from playlist
                AudibleOnDemandItem audible = app.onDemandPlaylist.get(app.playlistIndex);
                // Set station color
                if (audible.stationCode != null) {
                    if (app.initFeed.containsStation(audible.stationCode)) {
                        StationItem station = app.initFeed.getStation(audible.stationCode);
                        primaryColor = app.getStationColor(station.getId());
                        stationHeaderLogo = app.getStationHeaderLogo(station.getId());
                    } else {
                        primaryColor = app.getBrandColor();
                    }
                } else {
                    primaryColor = app.getBrandColor();
                }
            }

            // cardColor is only assigned here; no notify call follows.
            itemsAdapter.cardColor = primaryColor;

            // Logos
            ImageView imgStation = (ImageView)findViewById(R.id.imgStation);
            Glide.with(activity).load(stationHeaderLogo).apply(new RequestOptions()).into(imgStation);

            // Toolbar
            toolbar.setBackgroundColor(primaryColor);

            // Any exception from colouring the root or play bar is swallowed, after the toolbar
            // has already been coloured.
            try {
                findViewById(R.id.root).setBackground(new ColorDrawable(primaryColor));
                playBarLayout.setBackgroundColor(primaryColor);
            } catch (Exception ex) {}
        }
    }

}

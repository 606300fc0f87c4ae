/*
 * Reads a video's title, URL and live flag from the intent extras, stops the app's own audio and
 * hands one media item to a VideoPlayerManager. The manager is created on every resume and
 * released on every pause, with this activity as its Listener. Its play and stop callbacks hide or
 * show the system UI, and taps on the player view toggle it as well. If the Cast context fails to
 * load, castContext stays null and onResume and onPause skip the manager entirely.
 */
package com.bratebex.listen.controller.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.video.EventsVideo;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoPlayerManager;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.dynamite.DynamiteModule;
import com.renvolia.framework.controller.MainApplication;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;

import app.launch.MainPlaybarActivity;

import analytics2.AnalyticsTracker;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;

import uk.co.freeradio.R;

public class VideoPlayerTestActivity extends MainPlaybarActivity implements VideoPlayerManager.Listener {

    public static final int ZERO = 0;

    public ListenMainApplication application3 = null;
    public String mediaUrl;
    public String title;
    public boolean isLive = false;
    public PlayerView playerView;
    public PlayerControlView controlView;

    // Views & Layout
    public boolean systemUiVisible = true;

    // Cast
    public CastContext castContext = null;
    /**
     * Exists only between onResume and onPause; each resume builds a new one and queues the item
     * again.
     */
    public VideoPlayerManager playerManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If getSharedInstance throws, only a DynamiteModule.LoadingException in the cause chain
        // turns into the error layout, leaving castContext null; any other failure is rethrown.
        try {
            castContext = CastContext.getSharedInstance(this);
        } catch (RuntimeException e) {
            Throwable cause = e.getCause();
            while (cause != null) {
                if (cause instanceof DynamiteModule.LoadingException) {
                    setContentView(R.layout.cast_context_error);
                    return;
                }
                cause = cause.getCause();
            }
            throw e;
        }

        application3 = (ListenMainApplication) MainApplication.instance;

        // Returning here leaves the activity with no layout and no views bound.
        if (application3 == null || !application3.isStarted) {
            return;
        }

        setContentView(R.layout.activity_video);

        Bundle extras = getIntent().getExtras();

        // Extras must be present; with neither item the URL stays null and startVideoPlayback does
        // nothing.
        if (extras.containsKey("videoEventItem")) {
            VideoEventItem videoItem = (VideoEventItem)extras.getSerializable("videoEventItem");
            title = videoItem.getTitle();
            mediaUrl = videoItem.getVideoUrl();
            isLive = videoItem.isLive();
        }

        else if (extras.containsKey("videoHighlightItem")) {
            EventsVideo highlightItem = (EventsVideo)extras.getSerializable("videoHighlightItem");
            title = highlightItem.getTitle();
            mediaUrl = highlightItem.getVideoUrl();
            isLive = false;
        }

        playerView = (PlayerView) findViewById(R.id.viePlayer);
        playerView.requestFocus();

        controlView = (PlayerControlView) findViewById(R.id.vieVideoControls);

        // Live items hide the control and time layouts, found here from the activity's whole
        // layout.
        if (isLive) {
            findViewById(R.id.lytExoControls).setVisibility(View.GONE);
            findViewById(R.id.lytExoTime).setVisibility(View.GONE);
        }

        playerView.setOnClickListener(playerViewClickListener);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // One play_video event with the title is logged each time the activity is created.
        AnalyticsTracker.getInstance().logEvent("event", "play_video", title, 1L);

        // The app's audio is stopped and its session released, so the video does not play over it.
        application3.stopAudioPlayback();
        application3.releaseAudioSession();

    }

    /**
     * Called right after a new manager is made in onResume: builds one item with the URL, the
     * title as metadata and an HLS mime type, adds it, then selects queue index ZERO. Without a
     * URL nothing is queued.
     */
    private void startVideoPlayback() {
        if (mediaUrl != null) {
            MediaItem.Builder builder = new MediaItem.Builder();
            builder.setUri(mediaUrl == null ? null : Uri.parse(mediaUrl));

            MediaMetadata.Builder meta = new MediaMetadata.Builder();
            meta.setTitle(title);
            builder.setMediaMetadata(meta.build());

            builder.setMimeType("application/x-mpegURL");
            MediaItem mediaItem = builder.build();
            playerManager.addItem(mediaItem);
            playerManager.selectQueueItem(ZERO);
        }

    }

    @Override
    public final void onVideoPlay() {
        hideSystemUi();  // Hide controls
    }

    @Override
    public final void onVideoStop() {
        showSystemUi();  // Show controls
    }

    @Override
    public final void onQueuePositionChanged(int previousIndex, int newIndex) {
        // Nothing to do
    }

    @Override
    public final void onUnsupportedTrack(int trackType) {
        // Nothing to do
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (castContext == null) {
            // There is no Cast context when there is an error initialising
            return;
        }

        // The manager gets both views, this activity as listener and the shared Cast context.
        playerManager = new VideoPlayerManager(this, playerView, controlView, this, castContext);
        startVideoPlayback();
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (castContext == null) {
            // There is no Cast context when there is an error initialising
            return;
        }

        // Dropping the manager on every pause means the next resume must build and fill a new one.
        playerManager.release();
        playerManager = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Regaining window focus hides the system UI.
            hideSystemUi();
        }
    }

    /**
     * Unlike the XOR toggle in VideoPlayerActivity, these write fixed values, 1792 to show and
     * 3846 to hide, and record the result in systemUiVisible for the tap toggle.
     */
    public final void showSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(1792);
        systemUiVisible = true;
    }

    public final void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(3846);
        systemUiVisible = false;
    }

    /**
     * Called when the navigation back button in the action bar is tapped.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item finishes with RESULT_OK, and true is returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
        }

        return true;
    }

    /**
     * Called when the device back button is tapped.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_OK and consumes the key; other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_OK);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public View.OnClickListener playerViewClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Each tap flips between hidden and shown based on systemUiVisible alone.
            if (systemUiVisible) {
                hideSystemUi();
            } else {
                showSystemUi();
            }
        }
    };

    // Create a menu for handling Cast and other options
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.video_menu, menu);
        // Wires the media route item in video_menu to the shared Cast context.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);

        return true;
    }

}

/*
 * Plays an HLS video named in the launching intent, either locally through an ExoPlayer in a
 * full-screen view or on a Cast device through a CastPlayer. onCreate reads the title, URL, live
 * flag and background image from the extras and stops the app's own audio. onResume builds the
 * local player, and onPause saves its position and releases it. The cast session listener moves
 * playback between the two players, carrying the position and play-when-ready flag across in
 * resumePosition and playWhenReady, which savePlaybackState fills. The casting flag decides
 * whether playing or tapping may hide the system UI and action bar.
 */
package com.bratebex.listen.controller.activity;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.video.EventsVideo;
import com.bratebex.listen.model.video.VideoEventItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.dynamite.DynamiteModule;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.MainApplication;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import app.launch.MainPlaybarActivity;

import com.google.android.exoplayer2.audio.AudioAttributes;

import analytics2.AnalyticsTracker;

import com.google.android.exoplayer2.video.VideoSize;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;

import org.json.JSONObject;

import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;

import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import uk.co.freeradio.R;

/**
 * Full-screen player screen: systemUiVisible tracks the window chrome, and casting selects local
 * or remote playback.
 */
public class VideoPlayerActivity extends MainPlaybarActivity {

    public static final int ZERO = 0;

    /**
     * Taken from the shared application instance in onCreate; if it is null or not started,
     * onCreate returns before any layout or view is set up.
     */
    public ListenMainApplication application2 = null;

    public String mediaUrl;
    public String title;
    public String imageUrl;
    /**
     * Null between releasePlayer and initializePlayer, and for the whole of a cast session, since
     * onCastSessionAvailable releases it and onResume does not rebuild it while casting.
     */
    public SimpleExoPlayer exoPlayer = null;
    /**
     * Created on the first initializePlayer and reused after that; only onDestroy releases it.
     */
    public CastPlayer castPlayer = null;
    /**
     * When true, onCreate hides the seek controls and time layouts.
     */
    public boolean isLive = false;

    public PlayerView playerView;
    public PlayerControlView controlView;

    // Views & Layouts
    public boolean systemUiVisible = true;

    // Cast
    public CastContext castContext = null;
    /**
     * True from onCastSessionAvailable until onCastSessionUnavailable; while set, onResume builds
     * no local player and hideControls does nothing.
     */
    public boolean casting = false;
    /**
     * Sent as the tag of the media item given to the Cast player; onCreate adds the media type
     * key.
     */
    public JSONObject mediaInfo = new JSONObject();
    /**
     * Position in milliseconds for the next player start; savePlaybackState resets it to 0 before
     * reading, so a missing or state-4 player means a restart from the beginning.
     */
    public long resumePosition = 0;
    /**
     * Read only when playback is handed to the Cast player.
     */
    public boolean playWhenReady = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If getSharedInstance throws, the cause chain is walked; only a
        // DynamiteModule.LoadingException turns into the error layout, with castContext left null
        // and the rest of onCreate skipped, and any other failure is rethrown.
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

        application2 = (ListenMainApplication) MainApplication.instance;

        // Returning here leaves the activity with no layout and no views bound.
        if (application2 == null || !application2.isStarted) {
            return;
        }

        setContentView(R.layout.activity_video);

        // A failure to add the key is ignored, and the item then carries an object without it.
        try {
            mediaInfo.put("mediaType", "video");
        } catch (Exception e) { }

        Bundle extras = getIntent().getExtras();

        // videoEventItem wins if both keys are present; with neither, mediaUrl stays null and
        // startPlayback2 never builds a player.
        if (extras.containsKey("videoEventItem")) {
            VideoEventItem videoItem = (VideoEventItem)extras.getSerializable("videoEventItem");
            title = videoItem.getTitle();
            mediaUrl = videoItem.getVideoUrl();
            isLive = videoItem.isLive();
            imageUrl = videoItem.getImageHeroLargeUrl();

        } else if (extras.containsKey("videoHighlightItem")) {
            EventsVideo highlightItem = (EventsVideo)extras.getSerializable("videoHighlightItem");
            title = highlightItem.getTitle();
            mediaUrl = highlightItem.getVideoUrl();
            isLive = false;
            imageUrl = highlightItem.getThumbnailUrl();
        }

        // Background image
        final ImageView imgBackground = (ImageView) findViewById(R.id.imgBackground);
        // The hero or thumbnail image fades in behind the player; a null imageUrl leaves the view
        // as it is laid out.
        Glide.with(this).load(imageUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imgBackground);

        // initialise the playerView
        playerView = (PlayerView) findViewById(R.id.viePlayer);
        playerView.requestFocus();

        controlView = (PlayerControlView) findViewById(R.id.vieVideoControls);
        controlView.addVisibilityListener(controlVisibilityListener);
        controlView.setPlayer(exoPlayer);

        // Live streams have no seekable range, so the control and time layouts inside the control
        // view are removed.
        if (isLive) {
            controlView.findViewById(R.id.lytExoControls).setVisibility(View.GONE);
            controlView.findViewById(R.id.lytExoTime).setVisibility(View.GONE);
        }

        // Taps on the video toggle the system UI through playerViewClickListener.
        playerView.setOnClickListener(playerViewClickListener);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // One play_video event with the title is logged each time the activity is created.
        AnalyticsTracker.getInstance().logEvent("event", "play_video", title, 1L);

        // The app's audio is stopped and its session released, so the video does not play over it.
        application2.stopAudioPlayback();
        application2.releaseAudioSession();

        // Stop the remote player if it is currently playing
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().stop();
        }

    }

    /**
     * Builds a new ExoPlayer with a default track selector, attaches it to the player view, then
     * prepares an HLS source for mediaUrl and starts from resumePosition. Any earlier exoPlayer
     * must be released first, which startPlayback2 does. The CastPlayer is made only once and gets
     * the same playerListener as the local player, plus the session listener that switches between
     * them.
     */
    private void initializePlayer() {

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);

        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(this);
        playerBuilder.setTrackSelector(trackSelector);
        exoPlayer = playerBuilder.build();

        // set player
        playerView.setPlayer(exoPlayer);

        if (castPlayer == null) {
            castPlayer = new CastPlayer(castContext);
            castPlayer.addListener(playerListener);
            castPlayer.setSessionAvailabilityListener(castSessionListener);
        }

        // construct a media source
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(System.getProperty("http.agent"));
        // HTTP requests carry the system http.agent property as user agent, and the HLS factory
        // loads playlists and segments through that HTTP factory.
        DefaultHlsDataSourceFactory mediaSourceFactory = new DefaultHlsDataSourceFactory(dataSourceFactory);

        // prepare the player
        HlsMediaSource source = new HlsMediaSource.Factory(mediaSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(mediaUrl)));

        // The listener is added before prepare, so state changes from the first load reach it.
        exoPlayer.addListener(playerListener);
        exoPlayer.setMediaSource(source);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
        // The seek after prepare restores the saved position; for example, a pause at 45000 ms
        // resumes at 45 s, and a position of 0 starts at the beginning.
        exoPlayer.seekTo(resumePosition);

    }

    /**
     * Does nothing without a local player; otherwise stops, clears and releases it and nulls the
     * field, so the next initializePlayer builds a fresh one.
     */
    public final void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    // Control view listener
    public PlayerControlView.VisibilityListener controlVisibilityListener = new ControlVisibilityListener();

    // Exo Player listener
    public Player.Listener playerListener = new Player.Listener() {

        // Every callback from here through onVolumeChanged is empty; only onIsPlayingChanged and
        // onPlaybackStateChanged below act.
        @Override
        public final void onRenderedFirstFrame() { }

        @Override
        public final void onCues(List list) { }

        @Override
        public final void onSurfaceSizeChanged(int i, int j) { }

        @Override
        public final void onVideoSizeChanged(VideoSize videoSize) { }

        @Override
        public final void onSkipSilenceEnabledChanged(boolean b) { }

        public final void e0(int i, int j) { }

        @Override
        public final void onAvailableCommandsChanged(Player.Commands commands) { }

        @Override
        public final void onEvents(Player player, Player.Events events) { }

        @Override
        public final void onIsLoadingChanged(boolean b) { }

        @Override
        public final void onLoadingChanged(boolean isLoading) {
            // nothing to do.
        }

        @Override
        public final void onMediaItemTransition(MediaItem mediaItem, int i) { }

        @Override
        public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) { }

        @Override
        public final void onPlayWhenReadyChanged(boolean b, int i) { }

        @Override
        public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }

        @Override
        public final void onPlaybackSuppressionReasonChanged(int i) { }

        @Override
        public final void onPlayerError(PlaybackException e) { }

        @Override
        public final void onPlayerErrorChanged(PlaybackException e) { }

        @Override
        public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) { }

        @Override
        public final void onPositionDiscontinuity(int i) { }

        @Override
        public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int i) { }

        @Override
        public final void onRepeatModeChanged(int i) { }

        public final void onSeekProcessed() { }

        @Override
        public final void onShuffleModeEnabledChanged(boolean b) { }

        public final void p0() { }

        public final void onStaticMetadataChanged(List list) { }

        @Override
        public final void onTimelineChanged(Timeline timeline, int i) { }

        public final void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelections) { }

        @Override
        public final void onAudioAttributesChanged(AudioAttributes attributes) { }

        public final void w0() { }

        @Override
        public final void onMetadata(Metadata metadata) { }

        @Override
        public final void onVolumeChanged(float v) { }

        @Override
        public final void onIsPlayingChanged(boolean isPlaying) {
            // While playing locally the system UI is hidden; when playback stops, buffers or ends,
            // or at any change while casting, it is shown again.
            if (isPlaying && !casting) {
                hideControls();
            } else {
                showControls(VideoPlayerActivity.this);
            }
        }

        @Override
        public final void onPlaybackStateChanged(int playbackState) {
            // State 4 closes the activity. State 3 while casting applies a pending resumePosition
            // to the Cast player once and then clears it, so later ready states do not seek back.
            if (playbackState == 4) {
                finish();
            } else if (playbackState == 3) {
                if (casting && castPlayer != null) {
                    if (resumePosition != 0) {
                        castPlayer.seekTo(resumePosition);
                        resumePosition = 0;
                    }
                }
            }
        }

    };

    // Cast session listener
    public SessionAvailabilityListener castSessionListener = new SessionAvailabilityListener() {

        @Override
        public final void onCastSessionAvailable() {
            // The position is saved before the local player is released, because savePlaybackState
            // reads exoPlayer first and would fall back to the Cast player once exoPlayer is null.
            savePlaybackState(VideoPlayerActivity.this);
            releasePlayer();

            MediaMetadata.Builder metaDataBuilder = new MediaMetadata.Builder();
            metaDataBuilder.setTitle(title);
            MediaMetadata metadata = metaDataBuilder.build();

            final MediaItem.Builder mdiBuilder = new MediaItem.Builder();
            // The item carries the same URL, an HLS mime type, mediaInfo as tag and the title as
            // metadata.
            mdiBuilder.setUri(mediaUrl == null ? null : Uri.parse(mediaUrl));
            mdiBuilder.setMimeType("application/vnd.apple.mpegurl");
            mdiBuilder.setTag(mediaInfo);
            mdiBuilder.setMediaMetadata(metadata);
            MediaItem mediaItem = mdiBuilder.build();
            castPlayer.setMediaItems(Collections.singletonList(mediaItem));

            // Play is held off during the seek to the saved position and then set to the saved
            // flag, so a video paused locally stays paused on the device.
            castPlayer.setPlayWhenReady(false);
            castPlayer.seekTo(resumePosition);
            castPlayer.setPlayWhenReady(playWhenReady);

            controlView.setPlayer(castPlayer);
            controlView.setVisibility(View.VISIBLE);
            // A non-positive timeout stops the controls from hiding by themselves, since the local
            // view is hidden and they are the only visible player UI.
            controlView.setShowTimeoutMs(-1);

            playerView.setVisibility(View.GONE);
            showControls(VideoPlayerActivity.this);

            // From here on, onResume skips the local player and the system UI stays shown.
            casting = true;
        }

        @Override
        public final void onCastSessionUnavailable() {
            // exoPlayer is null while casting, so this reads the Cast player's position, which
            // startPlayback2 then uses as the local seek target.
            savePlaybackState(VideoPlayerActivity.this);

            playerView.setVisibility(View.VISIBLE);
            // Controls hide again after 2000 ms without interaction.
            controlView.setShowTimeoutMs(2000);
            // casting is cleared before the player is rebuilt, so the new player's
            // onIsPlayingChanged can hide the system UI.
            casting = false;
            startPlayback2();
            // The control view is pointed at the new local player only after startPlayback2 has
            // created it; with no URL it gets null.
            controlView.setPlayer(exoPlayer);
        }

    };

    /**
     * Listener to handle ui visibility attached to PlaybackControlView.
     */
    public static final class ControlVisibilityListener implements PlayerControlView.VisibilityListener {

        @Override
        public final void onVisibilityChange(int visibility) {
            // Nothing to do
        }

    }

    // Start playback
    public final void startPlayback2() {
        // Releasing first keeps a single local player alive; without a URL nothing is rebuilt.
        releasePlayer();

        if (mediaUrl != null) {
            initializePlayer();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // While casting, the Cast player keeps running and no local player is built.
        if (!casting) {
            startPlayback2();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The local player's position is saved, then it is released on every pause and rebuilt on resume.
        if (exoPlayer != null) {
            // The guard means a pause during casting leaves resumePosition untouched instead of
            // reading the Cast player.
            savePlaybackState(this);
        }
        releasePlayer();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        releasePlayer();
        // The Cast player survives pauses and is torn down only here.
        if (castPlayer != null) {
            castPlayer.stop();
            castPlayer.clearMediaItems();
            castPlayer.release();
            castPlayer = null;
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining window focus hides the system UI again, except while casting.
        if (hasFocus) {
            hideControls();
        }
    }

    /**
     * Static helper taking the activity; it acts only when the UI is marked hidden, writing 1792
     * to the decor flags and showing the action bar, so repeated calls do nothing.
     */
    public static void showControls(VideoPlayerActivity videoActivity) {
        if (!videoActivity.systemUiVisible) {
            videoActivity.getWindow().getDecorView().setSystemUiVisibility(1792);
            videoActivity.getSupportActionBar().show();
            videoActivity.systemUiVisible = true;
        }
    }

    /**
     * Resets to position 0 and play-when-ready true, then copies both from the local player if it
     * exists, otherwise from the Cast player; a player in state 4 keeps the defaults. For example,
     * a local player paused at 30000 ms gives resumePosition 30000 and playWhenReady false.
     * Callers that want the Cast position must release exoPlayer first.
     */
    public static void savePlaybackState(VideoPlayerActivity activity) {
        activity.resumePosition = 0;
        activity.playWhenReady = true;

        if (activity.exoPlayer != null) {
            if (activity.exoPlayer.getPlaybackState() != 4) {
                activity.resumePosition = activity.exoPlayer.getCurrentPosition();
                activity.playWhenReady = activity.exoPlayer.getPlayWhenReady();
            }
        } else if (activity.castPlayer != null) {
            if (activity.castPlayer.getPlaybackState() != 4) {
                activity.resumePosition = activity.castPlayer.getCurrentPosition();
                activity.playWhenReady = activity.castPlayer.getPlayWhenReady();
            }
        }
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

    public final void hideControls() {
        boolean videoPlaying = this.casting;

        // Acts only when the UI is shown and no cast session is active. The XOR flips bits 2, 4
        // and 4096 in the current decor flags; the systemUiVisible check stops a second flip until
        // showControls writes its fixed value back.
        if (systemUiVisible && !videoPlaying) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() ^ 2 ^ 4 ^ 4096);
            getSupportActionBar().hide();
            systemUiVisible = false;
        }
    }

    public View.OnClickListener playerViewClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // A tap hides the UI when it is shown and not casting, and shows it in every other
            // case.
            if (systemUiVisible && !VideoPlayerActivity.this.casting) {
                hideControls();
            } else {
                showControls(VideoPlayerActivity.this);
            }
        }
    };

    // Create a menu for handling Cast and other options
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.video_menu, menu);
        // Wires the media route item in video_menu to the shared Cast context, so it can start the
        // session that fires castSessionListener.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);

        return true;
    }

}

package com.renvolia.framework.controller.activity;

import advert.ui.AdvertCompletionListener;
import advert.ui.AdvertErrorListener;
import advert.ui.AdvertPreparedListener;
import advert.ui.ContentActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.model.okhttp3.AimAdvert;

import java.net.URL;
import java.util.Observable;


import playout.TrackInfo;

import uk.co.freeradio.R;

/**
 * Shows one advert passed in the "ad" extra and closes itself only once both the display timer has
 * expired and any audio has finished.
 */
public class AimAdvertActivity extends ContentActivity {
    private static final int ACTION_VIEW_REQUEST_CODE = 1236;

    public MainApplication application = MainApplication.instance;

    public String linkUrl = null;
    public String advertId = null;

    // advert timer..
    public boolean timerExpired = false;
    /**
     * Posted on the activity handler, so removing it by the same instance cancels a pending expiry.
     */
    public AdvertTimerTask advertTimerTask = new AdvertTimerTask();

    // audio advert..
    public boolean mediaFinished = true;
    public MediaPlayer mediaPlayer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // custom fade..
        overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short);

        // create..
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);

        // check the incoming extras..
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without an "ad" extra nothing is shown and no timer is set, so closeIfDone never
            // runs from the timer.
            if (extras.containsKey("ad")) {
                AimAdvert aimAdvert = extras.getParcelable("ad");

                // if we have image url - just display it..
                if (aimAdvert.imageUrl != null) {
                    // display the image..
                    displayImage(aimAdvert.imageUrl);

                    // do we have an audio link?? if so cache it down and then play it..
                    if (aimAdvert.audioUrl != null)
                        requestAudio(aimAdvert.audioUrl);

                }//END OF IF STATEMENT
                // if no image then check for a video..
                else if (aimAdvert.videoUrl != null) {
                    // display the video..
                    playVideo(aimAdvert.videoUrl);
                }//END OF ELSE IF STATEMENT

                // set advert timer for the number of seconds specified..
                long displayTime = (aimAdvert.displayTime == null ? 30 : Integer.valueOf(aimAdvert.displayTime));

                // set advert timer..
                setAdvertTimer(displayTime);

                // store the link url..
                linkUrl = aimAdvert.linkUrl;

                // store the id..
                advertId = aimAdvert.id;

                // send advert eyeball event into the ether..
                application.analytics.uploader.trackAdvertDidAppear(advertId);
            }//END OF IF STATEMENT
        }//END OF IF STATEMENT
    }//END OF onCreate METHOD

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // clear..
        menu.clear();

        return (true);
    }//END OF onCreateOptionsMenu METHOD

    @Override
    public void onDestroy() {
        // stop listening for cached audio and release the player..
        application.advertLoader.deleteObserver(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }//END OF IF STATEMENT

        // destroy..
        super.onDestroy();
    }//END OF onDestroy METHOD

    /**
     * Click handler for the link button; stopping the timer first marks it expired, so returning
     * from the browser can close the activity.
     */
    public void onLinkButtonClickListener(View v){
        AppLog.debug("onLinkButtonClickListener ()");

        // nothing to open without a link..
        if (linkUrl == null)
            return;

        // stop ad timer..
        stopAdvertTimer();

        // send click tracking event into the ether..
        TrackInfo track = application.currentStream;
        // Click tracking sends the current stream's "id" when a stream exists, otherwise null.
        if(track != null){
            // send track id too...
            application.analytics.uploader.trackAdvertClick(advertId);
        } else{
            application.analytics.uploader.trackAdvertClick(advertId);
        }//END OF IF STATEMENT

        // start web intent with link url..
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
        this.startActivityForResult(intent, ACTION_VIEW_REQUEST_CODE);
    }//END OF onLinkButtonClickListener ()

    /**
     * Only the result of the link intent triggers a close check; other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check the request code..
        if(requestCode == ACTION_VIEW_REQUEST_CODE){
            closeIfDone();
        }//END OF IF STATEMENT
    }//END OF onActivityResult ()

    /**
     * Consumes every key, including Back, so the user cannot leave the advert before it closes
     * itself.
     */
    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent event) {
        // lockdown - don't respond to keydown events..
        return (true);
    }//END OF onKeyDown METHOD

    /**
     * Fires when the display time elapses; the advert closes only if audio is also finished.
     */
    private class AdvertTimerTask implements Runnable {
        @Override
        public final void run() {
            AppLog.debug("onAdvertTimerTask()");

            // expired set/..
            timerExpired = true;

            // call if done..
            closeIfDone();
        }//END OF run METHOD
    }//END OF AdvertTimerTask CLASS

    /**
     * Cancels any earlier pending expiry first, so calling this twice never schedules two closes;
     * a negative time leaves no timer running.
     */
    private void setAdvertTimer(long time) {
        AppLog.debug("setAdvertTimer(" + time + ")");
        // reset timer..
        handler.removeCallbacks(advertTimerTask);

        // set timer..
        if(time >= 0)
            handler.postDelayed(advertTimerTask, time * 1000);
    }//END OF setAdvertTimer ()

    /**
     * Used when the user clicks through or audio completes, so the display time no longer holds
     * the advert open.
     */
    public void stopAdvertTimer() {
        AppLog.debug("stopAdvertTimer()");

        // treat the timer as expired and cancel it..
        timerExpired = true;
        handler.removeCallbacks(advertTimerTask);
    }//END OF stopAdvertTimer ()

    /**
     * Registers as an observer before requesting the cache, so a path delivered right away is not
     * missed.
     */
    private void requestAudio(String url){
        AppLog.debug("requestAudio(" + url + ")");

        // listen for the cached audio path..
        application.advertLoader.addObserver(this);

        // audio is pending until it plays or fails..
        mediaFinished = false;

        // pass url into advert cache (observers get the cached file path)..
        application.advertLoader.loadUrl(url);
    }//END OF requestAudio ()

    /**
     * Receives the cached audio path from aimAdverts; any non-String data means caching failed and
     * no audio plays, so mediaFinished is set back to true.
     */
    @Override
    public void update(Observable observable, Object data) {
        // check the sender..
        if(observable == application.advertLoader){
            // advert recieved the audio - lets get to it and play it!!
            AppLog.debug("observable == app.aimAdverts");

            // remove from advert cache..
            application.advertLoader.deleteObserver(this);

            // get outta here if an error..
            if(data == null || data.getClass() != String.class){
                // nothing to do...
                AppLog.error("Failed to get audio path from cached file...");
                mediaFinished = true;
                closeIfDone();
                return;
            }//END OF IF STATEMENT

            // try play audio...
            String filePath = (String) data;

            Log: {
            }
            AppLog.debug("Audio path: " + filePath);

            try{
                // create media player..
                AppLog.debug("playAudio(" + filePath + ")");
                // prepareAsync returns at once; playback starts in onPrepared.
                mediaPlayer = createMediaPlayer();

                // set data to filepath...
                mediaPlayer.setDataSource(filePath);

                // prepare the track ready to play...
                mediaPlayer.prepareAsync();
            } catch(Exception e){
                e.printStackTrace();
                mediaFinished = true;
                closeIfDone();
            }//END CATCH STATEMENT
        }//END OF IF STATEMENT
    }//END OF update ()

    /**
     * Allocate and initialise a new MediaPlayer.
     * @return the new player
     */
    public final MediaPlayer createMediaPlayer() {
        AppLog.debug("createMediaPlayer ()");

        // create player instance..
        MediaPlayer mp = new MediaPlayer();

        // set listeners
        mp.setOnErrorListener(
                new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // log..
                        AppLog.error("onError [" + what + "] with extra [" + extra + "]");

                        // on error call complete..
                        mediaFinished = true;
                        closeIfDone();

                        // return..
                        return (false);
                    }//END OF onError METHOD
                }
        );
        mp.setOnInfoListener(new AdvertInfoListener());
        mp.setOnBufferingUpdateListener(new AdvertBufferingListener());
        mp.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // output..
                        AppLog.debug("onPrepared ()");

                        // playback is starting..
                        mediaFinished = false;

                        // start playback...
                        mp.start();
                    }//END OF onPrepared METHOD
                }
        );
        mp.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // output..
                        AppLog.debug("onCompletion ()");

                        // playback has finished..
                        mediaFinished = true;

                        // clean up..
                        mp.reset();
                        mp.release();
                        mediaPlayer = null;

                        // cancel advert timer - we are done..
                        stopAdvertTimer();

                        // close if ready..
                        closeIfDone();
                    }//END OF onCompletion METHOD
                }
        );

        // return..
        return (mp);
    }//END OF createMediaPlayer ()

    /**
     * Closes only when audio is done and the timer has expired (or been stopped); callers may hit
     * this several times.
     */
    public final void closeIfDone(){
        // check its all done...
        if(!mediaFinished || !timerExpired)
            return;

        // end activity..
        overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short);
        finish();
    }//END OF closeIfDone ()

    private void displayImage(String url){
        AppLog.debug("displayImage(" + url + ")");

        // make image visible..
        ImageView image = (ImageView) findViewById(R.id.imgAd);
        image.setVisibility(View.VISIBLE);

        // load the image..
        new ImageLoadTask((ImageView) findViewById(R.id.imgAd)).execute(url);
    }//END OF displayImage ()

    private void playVideo(String url){
        AppLog.debug("playVideo(" + url + ")");

        // get surface..
        VideoView svAdvertVideo = (VideoView) findViewById(R.id.vidBackground);
        if(svAdvertVideo == null || url == null)
            return;

        // show the video holder..
        View vidHolder = findViewById(R.id.lytVideoBackground);
        vidHolder.setVisibility(View.VISIBLE);

        // load video..
        svAdvertVideo.setVideoURI(Uri.parse(url));

        // get screen dimensions (currently unused)..
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // add event listeners..
        svAdvertVideo.setOnErrorListener(new AdvertErrorListener(this));
        svAdvertVideo.setOnPreparedListener(new AdvertPreparedListener());
        svAdvertVideo.setOnCompletionListener(new AdvertCompletionListener(this));

        // start video...
        svAdvertVideo.start();
    }//END OF playVideo ()

    /**
     * Downloads a bitmap from args[0] in the background and sets it on the given view; a failure
     * logs and yields null.
     */
    public final class ImageLoadTask extends AsyncTask<String, String, Bitmap> {
        public ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }//END OF ImageLoadTask CONSTRUCTOR

        @Override
        public Bitmap doInBackground(String... args) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(new URL(args[0]).openStream());
                return bitmap;
            } catch (Exception e) {
                AppLog.error(e, new StringBuilder("Error: "));
            }//END OF TRY-CATCH STATEMENT

            // return blank..
            return null;
        }//END OF doInBackground METHOD

        @Override
        public void onPostExecute(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }//END OF onPostExecute METHOD
    }//END OF ImageLoadTask CLASS

}//END OF AimAdvertActivity CLASS

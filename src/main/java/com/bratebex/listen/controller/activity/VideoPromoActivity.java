/*
 * Shows a portrait promo screen for a live event, filling the image, title, description and a
 * coloured button from the VideoEventItem in the intent. Tapping the button gives the item's
 * button URL to DeepLinkManager, passes the resulting deep link to MainActivity.instance, then
 * broadcasts the clear-stack action. This activity listens for that same action through
 * stackResetReceiver, registered in onCreate and unregistered in onDestroy. Back, by key or
 * through onBackButtonListener, hides the root view and finishes without a transition animation.
 */
package com.bratebex.listen.controller.activity;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bratebex.listen.model.DeepLink;
import com.bratebex.listen.model.DeepLinkManager;
import com.bratebex.listen.model.video.VideoEventItem;

import app.launch.StatusBarActivity;

import uk.co.freeradio.R;

public class VideoPromoActivity extends StatusBarActivity {

    public static final int ZERO = 0;

    public VideoEventItem promoItem;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_promo);

        // application comes from StatusBarActivity; without a started app only the layout is shown
        // and no receiver is registered.
        if (application == null || !application.isStarted) {
            return;
        }

        // A failed orientation request is ignored and the screen keeps its current orientation.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {}


        // getExtras must be non-null here; a missing item only leaves the views unfilled.
        promoItem = (VideoEventItem) getIntent().getExtras().getSerializable("videoEventItem");

        if (promoItem != null) {

            promoItem.toString();

            ImageView imgPromo = (ImageView) findViewById(R.id.imgEventPromo);
            Glide.with(application).load(promoItem.livePopupImageHero)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imgPromo);

            ((TextView)findViewById(R.id.txtEventPromoTitle)).setText(promoItem.livePopupTitle);
            ((TextView)findViewById(R.id.txtEventPromoDescription)).setText(promoItem.livePopupDescription);

            CardView frmButton = (CardView) findViewById(R.id.carButton);
            FrameLayout lytButton = (FrameLayout) findViewById(R.id.lytButton);
            ((TextView)findViewById(R.id.txtButton)).setText(promoItem.livePopupButtonText);
            // The item is stored as the button's tag, so the shared click listener can read it
            // back.
            lytButton.setTag(promoItem);
            lytButton.setOnClickListener(promoClickListener);
            // The card behind the button takes the item's highlight colour.
            frmButton.setCardBackgroundColor(promoItem.getHighlightColor());

        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
        // Registered only after a started-app check, so onDestroy may find it unregistered.
        registerReceiver(stackResetReceiver, intentFilter);
    }


    @Override
    public final void onStart() {
        super.onStart();
    }


    @Override
    public final void onPause() {
        super.onPause();
    }


    @Override
    public final void onResume() {
        super.onResume();
    }


    @Override
    public final void onDestroy() {
        try {
            // unregisterReceiver throws when the receiver was never registered, as after an early
            // return from onCreate, so the exception is swallowed.
            unregisterReceiver(stackResetReceiver);
        } catch (Exception e) {
            e.getMessage();
        }
        super.onDestroy();
    }


    public void onBackButtonListener(View v){

        // Hiding the root first and passing 0, 0 to overridePendingTransition makes the screen
        // vanish without an animation.
        findViewById(R.id.root).setVisibility(View.GONE);
        VideoPromoActivity.this.finish();
        VideoPromoActivity.this.overridePendingTransition(0, 0);

    }


    /**
     * Called when the device back button is tapped.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                findViewById(R.id.root).setVisibility(View.GONE);
                VideoPromoActivity.this.finish();
                VideoPromoActivity.this.overridePendingTransition(0, 0);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public View.OnClickListener promoClickListener = new View.OnClickListener() {


        @Override
        public final void onClick(View view) {
            // The tag holds the VideoEventItem set in onCreate.
            VideoEventItem item = (VideoEventItem) view.getTag();

            // Action the button

            // Deep link - handle in the MainActivity
            DeepLinkManager.getInstance().setLink(Uri.parse(item.livePopupButtonUrl));
            // The deep link is read back after setLink and marked as coming from the blocks feed
            // before MainActivity handles it; MainActivity.instance must exist at this point.
            DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();
            deepLink.setFromBlocksFeed(true);
            MainActivity.instance.handleDeepLink(deepLink);

            // Broadcast an intent to close this activity stack
            Intent intent = new Intent();
            // This is the same action registered in onCreate, so every receiver registered for it
            // gets the broadcast.
            intent.setAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
            sendBroadcast(intent);

        }
    };


}

package com.bratebex.listen.controller.activity;


import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import adapter.HighlightAdapter;
import adapter.OnDemandEventAdapter;
import adapter.VideoEventAdapter;

import analytics2.AnalyticsTracker;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launch.MainPlaybarActivity;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PremiumInfoItem;
import com.bratebex.listen.model.video.EventsVideo;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.view.SpeedLinearLayoutManager;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.view.AimButton;


import java.util.List;

import uk.co.freeradio.R;

public class VideoEventActivity extends MainPlaybarActivity
{


    /**
     * a value of 0
     */
    public static final int ZERO_VALUE = 0;

    /**
     * the event item; instance of VideoEventItem
     */
    public VideoEventItem eventItem = null;

    /**
     * the toolbar
     */
    public Toolbar toolbar;

    /**
     * the layout manager for the More list
     */
    public SpeedLinearLayoutManager layoutManager;

    /**
     * the recycler view (More list)
     */
    public RecyclerView moreList;

    /**
     * the recycler view (Highlights list)
     */
    public RecyclerView highlightsList;

    /**
     * whether user is logged in
     */
    public boolean loggedIn = false;

    /**
     * whether the last video launched via the watch button was a live event
     */
    public boolean launchedLive = false;

    /**
     * the click listener for login button
     */
    public View.OnClickListener loginClickListener = new View.OnClickListener()
    {



        /**
         * on click of view
         *
         * @param view the view
         */
        @Override
        public void onClick(final View view)
        {
            openLoginScreen(VideoEventActivity.this);
        }

    };

    /**
     * the click listener for the More list
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener()
    {



        /**
         * on click of view
         *
         * @param view the view
         */
        @Override
        public void onClick(final View view)
        {
            final Intent intent = new Intent(activity, VideoEventActivity.class);
            intent.putExtra("videoEventItem", (VideoEventItem) view.getTag());
            startActivity(intent);
        }

    };

    /**
     * the click listener for the main watch button
     */
    public View.OnClickListener watchClickListener = new View.OnClickListener()
    {



        /**
         * on click of view
         *
         * @param view the view
         */
        @Override
        public void onClick(final View view)
        {
            // Record whether this launch was live before leaving. The 1242 result handler reads
            // this flag to decide whether to show the promo screen.
            launchedLive = eventItem.isLive();
            final Intent intent = new Intent(activity, VideoPlayerActivity.class);
            intent.putExtra("videoEventItem", eventItem);
            startActivityForResult(intent, 1242);
        }

    };

    /**
     * the click listener for the premium button
     */
    public View.OnClickListener premiumClickListener = new View.OnClickListener()
    {



        /**
         * on click of view
         *
         * @param view the view
         */
        @Override
        public void onClick(final View view)
        {
            openPremiumDelayed(0);
        }

    };

    /**
     * the click listener for highlight items
     */
    public View.OnClickListener highlightClickListener = new View.OnClickListener()
    {



        /**
         * on click of view
         *
         * @param view the view
         */
        @Override
        public void onClick(final View view)
        {
            final EventsVideo highlight = (EventsVideo) view.getTag();

            // The premium check here does not consult isPremiumEnabled, unlike the gate in
            // updateViews. Premium is checked before login, so a premium-only highlight always
            // goes to the premium screen first.
            if (eventItem.isPremiumOnly && !app.isPremiumUser()) // video is premium only and user isn't premium
            {
                openPremiumDelayed(0);
            }
            else if (!app.isUserLoggedIn() && highlight.isLoginRequired()) // user isn't logged in and trying to watch login only video
            {
                openLoginScreen(VideoEventActivity.this);
            }
            else // no login issues
            {
                // Highlights are never treated as live launches. Clearing the flag stops an
                // earlier live launch from triggering the promo screen when a highlight returns.
                launchedLive = false;
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                intent.putExtra("videoHighlightItem", highlight);
                startActivityForResult(intent, 1242);
            }
        }

    };

    /**
     * the handler Runnable to run on specified intervals
     */
    public Runnable refreshRunnable = new Runnable()
    {



        /**
         * refresh the views
         */
        @Override
        public void run()
        {
            updateViews();
        }

    };




    /**
     * Override onActivityResult from Activity
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // came back from LoginActivity
            case 1234:
            {

            }
            // Nothing is refreshed here after login. Login state is picked up by updateViews from
            // onResume, which runs when this screen becomes visible again.
            break;

            // came back from VideoPlayerActivity
            case 1242:
            {
                // The promo screen opens only after a live watch (launchedLive) that returned
                // RESULT_OK, and only when the event enables the live popup.
                if (resultCode == RESULT_OK
                        && launchedLive
                        && eventItem.isLivePopupEnabled)
                {
                    final Intent intent = new Intent(activity, VideoPromoActivity.class);
                    intent.putExtra("videoEventItem", eventItem);
                    startActivity(intent);
                }
            }
            break;

        }


    }


    /**
     * create the video event activity
     *
     * @param savedInstanceState saved state
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // only set up the screen once the application has been started
        setContentView(R.layout.activity_video_event);
        // Without a started application, no views are bound, eventItem stays null and no receiver
        // is registered. Any later updateViews call dereferences eventItem and the views directly.
        if (application != null && application.isStarted)
        {

            /*************
             * TOOLBAR
             *************/

            // toolbar
            toolbar = (Toolbar) findViewById(R.id.tlbMain);
            if (app.isAggregatorApp())
            {
                toolbar.setBackgroundColor(app.getPrimaryColor());
            }
            else
            {
                toolbar.setBackgroundColor(app.stationColor);
            }
            setSupportActionBar(toolbar);
            // back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            /*************
             * Event
             *************/
            // video event item passed in
            eventItem = (VideoEventItem) getIntent().getExtras().getSerializable("videoEventItem");
            // If no event item was passed, the content views and lists are left unset and
            // updateViews is not called here.
            if (eventItem != null) //found a feed item
            {
                eventItem.toString();
                ((TextView) findViewById(R.id.txtToolbar)).setText(eventItem.getTitle());

                Glide.with(application)
                        .load(eventItem.getImageHeroSmallUrl())
                .apply(new RequestOptions())
                        .into((ImageView) findViewById(R.id.imgEvent));

                // event title
                ((TextView) findViewById(R.id.txtEventTitle)).setText(eventItem.getTitle());

                // event date
                ((TextView) findViewById(R.id.txtEventDate)).setText(eventItem.getLiveStartAtDate());

                final String description = eventItem.getDescription();
                if (description != null
                        && !description.isEmpty())
                {
                    // about text
                    ((TextView) findViewById(R.id.txtAbout)).setText(
                            app.getLocalizedString("video_about"));
                    // description
                    ((TextView) findViewById(R.id.txtDescription)).setText(
                            eventItem.getDescription());
                }
                else
                {
                    ((TextView) findViewById(R.id.txtAbout)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.txtDescription)).setVisibility(View.GONE);
                }

                // more list view

                moreList = (RecyclerView) findViewById(R.id.recItems);

                // The More list and its header are hidden whenever this returns null or an empty
                // list.
                final List<VideoEventItem> moreEvents = VideoManager.getInstance().getMoreEvents(eventItem);
                if (moreEvents != null
                        && moreEvents.size() > 0) // found some more to show
                {
                    // more text
                    ((TextView) findViewById(R.id.txtMore)).setText(
                            app.getLocalizedString("video_more_videos"));

                    final ListenMainApplication lApp =  (ListenMainApplication) MainApplication.instance;
                    // layout manager
                    layoutManager = new SpeedLinearLayoutManager();
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    moreList.setHasFixedSize(true);
                    moreList.setNestedScrollingEnabled(false);
                    moreList.setLayoutManager(layoutManager);
                    // Tapping an item opens a new instance of this same screen for that event,
                    // stacked on top of the current one.
                    VideoEventAdapter adapter = new OnDemandEventAdapter(moreEvents);
                    adapter.clickListener = itemClickListener;
                    moreList.setAdapter(adapter);
                }
                else
                {
                    // more text
                    ((TextView) findViewById(R.id.txtMore)).setVisibility(View.GONE);
                    // more list view
                    moreList.setVisibility(View.GONE);
                }

                // Highlights
                List<EventsVideo> highlights = eventItem.getHighlights();
                final TextView txtHLights = (TextView) findViewById(R.id.txtHighlights);
                highlightsList = (RecyclerView) findViewById(R.id.recHighlightItems);
                // Both the header and the list are set VISIBLE or GONE explicitly in each branch,
                // so the layout's default visibility does not matter.
                if (highlights != null
                        && highlights.size() > 0) // found some more to show
                {
                    // highlights text
                    txtHLights.setVisibility(View.VISIBLE);
                    txtHLights.setText(
                            app.getLocalizedString("video_highlights"));

                    highlightsList.setVisibility(View.VISIBLE);

                    final ListenMainApplication lApp =  (ListenMainApplication) MainApplication.instance;
                    // layout manager
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    highlightsList.setHasFixedSize(true);
                    highlightsList.setNestedScrollingEnabled(false);
                    highlightsList.setLayoutManager(layoutManager);
                    HighlightAdapter adapter = new HighlightAdapter(highlights);
                    adapter.clickListener = highlightClickListener;
                    highlightsList.setAdapter(adapter);
                }
                else {
                    // highlights text
                    txtHLights.setVisibility(View.GONE);
                    // highlights list view
                    highlightsList.setVisibility(View.GONE);
                }

                // update the views
                updateViews();

            }

            // cache whether user is logged in
            loggedIn = app.isUserLoggedIn();


            // register a receiver for stack reset
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
            // Registered only when the application is started. onDestroy unregisters inside a try
            // block so the not-registered case does not throw.
            registerReceiver(stackResetReceiver, filter);
        }
    }

    /**
     * destroy
     */
    @Override
    public final void onDestroy()
    {
        // An exception from unregisterReceiver is caught and ignored, so super.onDestroy always
        // runs.
        try
        {
            unregisterReceiver(stackResetReceiver);
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }

        super.onDestroy();
    }

    /**
     * on key down
     *
     * @param keyCode the key code
     * @param event the key evant
     * @return true if processed, false if not
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * pause
     */
    @Override
    public final void onPause()
    {
        // Removing the callbacks stops refreshes while the screen is hidden. Without this, the
        // self-reposting runnable would keep running updateViews.
        super.onPause();

        // cancel the refresh runnable
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * resume
     */
    @Override
    public final void onResume()
    {
        super.onResume();

        // start the refresh runnable
        handler.postDelayed(refreshRunnable, 10000L); // 10 second intervals

        // update the views
        updateViews();

        // remember that the user has logged in since the screen was created
        if (!loggedIn
                && app.isUserLoggedIn())
        {
            loggedIn = true;
        }
    }

    /**
     * on share button listener
     *
     * @param view the view
     */
    public void onShareButtonListener(View view)
    {
        final String shareQuote = app.getLocalizedString("video_event_share");
        // Either id falls back to 0 when there is no first station or no matching entry in the
        // station feed. The same fallbacks are repeated in updateViews, so the share text and the
        // share button's visibility use the same ids.
        final int stationAppId = (app.getFirstStation() != null && app.allStationsFeed.getStationListItem(app.getFirstStation().getId()) != null) ? app.allStationsFeed.getStationListItem(app.getFirstStation().getId()).stationAppId : 0;
        final int stationId    = (app.getDisplayStationName() != null && app.allStationsFeed.getStationListItemByName(app.getDisplayStationName()) != null) ? app.allStationsFeed.getStationListItemByName(app.getDisplayStationName()).stationId : 0;
        final String shuttleLink = eventItem.getShuttleLinkUrl(stationAppId, stationId);
        // The placeholders #EVENT_TITLE#, #BRAND_NAME# and #SHUTTLE_LINK# in the localized
        // template are replaced in that order. Each replace swaps every occurrence of its
        // placeholder.
        final String shareData = shareQuote
                .replace("#EVENT_TITLE#", eventItem.getTitle())
                .replace("#BRAND_NAME#", app.getBrandName())
                .replace(("#SHUTTLE_LINK#"), shuttleLink);
        app.share(VideoEventActivity.this, eventItem.getTitle(), shareData);
    }

    /**
     * update the view elements
     */
    public final void updateViews()
    {
        // date label
        final TextView txtDate       		  = ((TextView) findViewById(R.id.txtEventDate));

        // link layout
        final LinearLayout lytStreamStatus    = ((LinearLayout) findViewById(R.id.lytEventStreamStatus));

        // stream status
        final TextView txtStreamStatus 		  = ((TextView) findViewById(R.id.txtEventStreamStatus));

        // play image
        final ImageView imgButtonPlay    = ((ImageView) findViewById(R.id.imgButtonPlay));
        final ImageView imgPlayEvent         = ((ImageView) findViewById(R.id.imgPlayEvent));

        // live layout
        final LinearLayout lytLive            = ((LinearLayout) findViewById(R.id.lytLive));

        // play layout
        final CardView carButton              = ((CardView) findViewById(R.id.carButton));

        // button text
        final TextView txtButton  		      = ((TextView) findViewById(R.id.txtButton));

        // button layout
        final FrameLayout lytButton           = ((FrameLayout) findViewById(R.id.lytButton));

        // share button
        final AimButton btnShare			  = ((AimButton)findViewById(R.id.btnShare));

        // premium button layout
        final CardView carPremium             = ((CardView) findViewById(R.id.carPremiumButton));

        // premium button text
        final TextView txtPremium  		      = ((TextView) findViewById(R.id.txtPremiumButton));

        // premium button layout
        final FrameLayout lytPremium          = ((FrameLayout) findViewById(R.id.lytPremiumButton));

        // update the heading
        VideoManager.getInstance().updateHeading(((FrameLayout) findViewById(R.id.lytHeading)), eventItem);

        VideoManager.getInstance().updateLiveStreamStatus(lytStreamStatus, txtStreamStatus, eventItem);

        // The share button is shown only when getShuttleLinkUrl returns non-null for the same
        // station ids that the share action uses.
        final VideoEventItem veI = eventItem;
        // the share button is only shown when the event has a shuttle link
        final boolean showShareButton =   veI.getShuttleLinkUrl
                (    (( app.getFirstStation() != null
                         && app.allStationsFeed.getStationListItem(app.getFirstStation().getId()) != null)
                        ? app.allStationsFeed.getStationListItem(app.getFirstStation().getId()).stationAppId
                        : 0),
                        ( app.getDisplayStationName() != null
                                && app.allStationsFeed.getStationListItemByName(app.getDisplayStationName()) != null)
                                ? app.allStationsFeed.getStationListItemByName(app.getDisplayStationName()).stationId
                                : 0
        ) != null;
        btnShare.setVisibility(showShareButton ? View.VISIBLE : View.GONE);

        // tag the button layout with the event
        lytButton.setTag(eventItem);

        // colour the play layout background
        carButton.setCardBackgroundColor(eventItem.getHighlightColor());

        // colour the premium layout background
        carPremium.setCardBackgroundColor(getResources().getColor(R.color.premium_gold));

        // Post, live and off-air are checked in that order, so an event reporting both post and
        // live is handled as post.
        if (eventItem.isPost())
        {
            txtDate.setVisibility(View.GONE);
            lytLive.setVisibility(View.GONE);
            imgPlayEvent.setVisibility(View.GONE);
        }
        else if (eventItem.isLive())
        {
            lytLive.setVisibility(View.VISIBLE);
            txtDate.setVisibility(View.GONE);
            imgPlayEvent.setVisibility(View.VISIBLE);
        }
        else
        {
            //  Off air
            lytLive.setVisibility(View.GONE);
            txtDate.setVisibility(View.VISIBLE);
            imgPlayEvent.setVisibility(View.GONE);
        }
        final View imgPremium = findViewById(R.id.imgPremium);
        imgPremium.setVisibility(eventItem.isPremiumOnly ? View.VISIBLE : View.GONE);

        // does event require premium
        if (eventItem.isPremiumOnly
                && app.isPremiumEnabled()
                && !app.isPremiumUser())
        {
            carButton.setVisibility(View.GONE);
            imgButtonPlay.setVisibility(View.GONE);
            findViewById(R.id.txtPremiumInfo).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txtPremiumInfo)).setText(app.getLocalizedString("premium_video_event_info"));

            carPremium.setVisibility(View.VISIBLE);
            lytPremium.setOnClickListener(premiumClickListener);
            imgPlayEvent.setOnClickListener(premiumClickListener);
            PremiumInfoItem pii = app.premiumInfoFeed.getPremiumInfoItem();
            // Inactive premium users see the trial label, and everyone else sees the activate
            // label.
            if (app.isUserPremiumInactive())
            {
                txtPremium.setText(pii.premiumButtonTrial);
            }
            else
            {
                txtPremium.setText(pii.premiumButtonActivate);

            }
        }
        else
        {
            findViewById(R.id.txtPremiumInfo).setVisibility(View.GONE);
            carPremium.setVisibility(View.GONE);

            // For post events the play card stays hidden, yet its click listener and label are
            // still set on lytButton.
            if (eventItem.isPost())
            {
                // play button hidden
                carButton.setVisibility(View.GONE);

                imgButtonPlay.setVisibility(View.GONE);

                // Post events that need login send signed-out users to login. Everyone else gets
                // the on-demand watch action.
                if (eventItem.isLoginRequired && !app.isUserLoggedIn())
                {
                    txtButton.setText(app.getLocalizedString("video_sign_in_before"));
                    lytButton.setOnClickListener(loginClickListener);

                }
                else
                {
                    txtButton.setText(app.getLocalizedString("video_watch_on_demand"));
                    lytButton.setOnClickListener(watchClickListener);
                }
            }
            else if (eventItem.isLive())
            {
                carButton.setVisibility(View.VISIBLE);

                imgButtonPlay.setVisibility(View.VISIBLE);

                // During a live event, the play image also follows the login requirement, so both
                // entry points lead to the same place.
                if (eventItem.isLoginRequired && !app.isUserLoggedIn())
                {

                    txtButton.setText(app.getLocalizedString("video_sign_in_during"));
                    lytButton.setOnClickListener(loginClickListener);
                    imgPlayEvent.setOnClickListener(loginClickListener);

                }
                else
                {
                    txtButton.setText(app.getLocalizedString("video_watch_live"));
                    lytButton.setOnClickListener(watchClickListener);
                    imgPlayEvent.setOnClickListener(watchClickListener);
                }
            }
            else // in-between
            {
                // Off air, signed-in users get no action. Signed-out users see a sign-in prompt
                // even if the event does not require login.
                imgButtonPlay.setVisibility(View.GONE);

                if (app.isUserLoggedIn())
                {
                    carButton.setVisibility(View.GONE);
                }
                else
                {
                    carButton.setVisibility(View.VISIBLE);

                    txtButton.setText(app.getLocalizedString("video_sign_in_before"));
                    lytButton.setOnClickListener(loginClickListener);
                }
            }
        }

        // start the refresh runnable
        if (handler != null)
        {
            // Every call re-posts the refresh, so the runnable reschedules itself every 10 seconds
            // while the screen is visible. onResume also posts it and then calls this method, so
            // two callbacks are queued. removeCallbacks in onPause clears all of them.
            handler.postDelayed(refreshRunnable, 10000L);
        }

    }

    /**
     * Static method to open the login screen
     *
     * @param activity the activity that's opening the login screen
     */
    public static void openLoginScreen(VideoEventActivity activity)
    {
        // analytics
        AnalyticsTracker.getInstance().logEvent("event",
                "view_event_login_screen",
                activity.eventItem.title,
                1L);

        // fromSettings and showEventFlow are both set to true. Request code 1234 routes the result
        // to the login case in onActivityResult.
        Intent intent = new Intent(activity.activity, LoginActivity.class);
        intent.putExtra("fromSettings", true);
        // let login know to show the event flow info
        intent.putExtra("showEventFlow", true);
        activity.startActivityForResult(intent, 1234);
    }

}

/*
 * Screen listing more stations, fed by a polling StationListFeed. onCreateView shows a loading
 * spinner, binds the adapter to pageManager's items and starts the feed through startFeed2. The
 * fragment observes the feed only between a visible onResume and onPause. When the feed notifies,
 * update() either refills pageManager and redraws the rows, or shows a retry card that restarts
 * the feed. Live audio events also redraw the rows. Tapping a station switches playback, applies
 * the station's theme and returns to the main menu. The feed is stopped when the view is
 * destroyed.
 */
package app.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.MoreStationsAdapter;
import analytics2.AnalyticsTracker;
import analytics2.ApiUrls;
import com.bratebex.listen.model.MoreStationsPageManager;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListFeed;
import com.bratebex.listen.model.StationListItem;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;
import app.launch.MainPlaybarActivity;

import java.util.Observable;
import java.util.Observer;

import uk.co.freeradio.R;

public class MoreStationsBaseFragment extends BaseFragment implements Observer {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public MoreStationsAdapter stationsAdapter;

    public MoreStationsPageManager pageManager = new MoreStationsPageManager();
    public StationListFeed stationListFeed = new StationListFeed();

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppLog.debug("STA onCreateView() MORE");

        fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_more_stations, container, false);
        application.announceAccessibility(application.getLocalizedString("access_all_stations_page"));

        ((ImageButton) fragmentView.findViewById(R.id.btnClose)).setOnClickListener(closeClickListener);
        ((ImageButton) fragmentView.findViewById(R.id.btnClose)).setContentDescription(application.getLocalizedPair("access_misc_close_button", "access_suffix_button"));

        swipeRefresh = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swpItems);
        // The swipe gesture is disabled; the SwipeRefreshLayout only serves as a loading spinner
        // driven from code.
        swipeRefresh.setEnabled(false);
        // Posted to the view's queue, so the spinner is switched on once the view is attached
        // rather than during inflation.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);// start loading now
            }
        });

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recItems);

        // The adapter is built once from getItems(); later, update() refills pageManager and only
        // calls notifyDataSetChanged, without passing a new list.
        pageManager.updateItems(stationListFeed);
        stationsAdapter = new MoreStationsAdapter(pageManager.getItems());
        stationsAdapter.clickListener = stationClickListener;

        // The second constructor argument is the orientation and is given a Configuration
        // constant; the next line sets VERTICAL explicitly, so the list is vertical regardless.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), Configuration.ORIENTATION_PORTRAIT, false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(false);// allows for changing contents
        recyclerView.setLayoutManager(layoutManager); // set the LayoutManager to this RecyclerView
        recyclerView.setAdapter(stationsAdapter);

        setToolbarTitle(application.getLocalizedString("more_stations_header"));

        // The feed starts here, but this fragment observes it only from onResume, so a result
        // delivered before then does not reach update().
        startFeed2();

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Polling stops with the view; the observers were already removed in onPause.
        stationListFeed.stopFeed();
    }

    @Override
    public void onPause() {

        super.onPause();

        // Removes all three registrations made in onResume; the removals also run when onResume
        // returned early and registered nothing.
        stationListFeed.deleteObserver(this);
        application.removeListener(this);
        AimChromecast.getInstance().removeAudioEventListener(this);
    }

    @Override
    public void onResume() {

        super.onResume();

        // When the fragment is not visible, no observers are registered and no screen view is
        // tracked.
        if (!getUserVisibleHint()) return;
        AnalyticsTracker.getInstance().trackScreen("/home/stations/");

        stationListFeed.addObserver(this);
        AimChromecast.getInstance().addAudioEventListener(this);
        application.addListener(this);
    }

    @Override
    public void audioEventReceived(AudioEvent audioEvent) {
        AudioEvent.AudioType type = audioEvent.type;
        // Only LIVE and LIVE_SEEKABLE events in the STOPPED or PLAYING state redraw the rows;
        // other types and states are ignored. getActivity() is used unchecked, so this needs the
        // fragment to be attached.
        if (type == AudioEvent.AudioType.LIVE || type == AudioEvent.AudioType.LIVE_SEEKABLE) {
            switch (audioEvent.state) {
                case STOPPED:
                case PLAYING:
                    getActivity().runOnUiThread(new MoreStationsRefreshRunnable(this));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Restarts the feed from scratch: stop, an update interval of 15 and a max load error count of
     * 0, the URL for this app type, then start. It is called at view creation and by the retry
     * button.
     */
    public void startFeed2() {

        AppLog.debug("startFeed()");

        // Stopping first lets a retry reconfigure a feed that may still be running.
        stationListFeed.stopFeed();
        stationListFeed.setUpdateInterval(15);
        stationListFeed.setMaxLoadErrors(0);

        // Aggregator builds poll a different URL; each branch logs the URL it sets.
        if (application.isAggregatorApp()) {
            stationListFeed.setUrl(ApiUrls.aggregatorMoreStationsUrl());
            AppLog.debug("moreStationsUrl: " + ApiUrls.aggregatorMoreStationsUrl());
        } else {
            stationListFeed.setUrl(ApiUrls.moreStationsUrl());
            AppLog.debug("moreStationsUrl: " + ApiUrls.moreStationsUrl());
        }

        stationListFeed.startFeed();
    }

    @Override
    public void update(Observable obj, Object data) {

        AppLog.debug("update()");

        // Notifications from any other Observable are ignored.
        if (obj == stationListFeed) {
            AppLog.debug("observable == allStationsFeed");

            // After the view is gone nothing is touched; inside the runnable, any exception is
            // caught and dropped.
            if (fragmentView == null) return;

            // runOnUiThread runs the block at once when already on the main thread and posts it
            // otherwise, so the view changes always happen on the main thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        swipeRefresh.setRefreshing(false);
                        CardView lytRefresh = (CardView) fragmentView.findViewById(R.id.lytRefresh);
                        lytRefresh.setCardBackgroundColor(application.getBrandColor());

                        // With stations, pageManager is refilled and the rows redrawn; with none,
                        // the retry card is shown with localized texts and the retry listener. The
                        // card colour is set in both cases, and the card is hidden again only by
                        // the retry click.
                        if (stationListFeed.hasStations()) {
                            pageManager.updateItems(stationListFeed);
                            stationsAdapter.notifyDataSetChanged();
                        } else {
                            lytRefresh.setVisibility(View.VISIBLE);
                            ((TextView) lytRefresh.findViewById(R.id.txtRefresh)).setText(application.getLocalizedString("audibles_retry"));
                            ((Button) lytRefresh.findViewById(R.id.btnRefresh)).setText(application.getLocalizedString("audibles_retry_button"));
                            lytRefresh.findViewById(R.id.btnRefresh).setOnClickListener(retryClickListener);
                        }

                    } catch (Exception ex1) {
                    }
                }
            });
        }
    }

    public View.OnClickListener stationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // The row's tag holds its StationListItem; the playable StationItem is then looked up
            // by stationName in the app's init feed.
            final StationListItem item = (StationListItem) v.getTag();
            AppLog.debug("STA station: " + item.toString());
            AppLog.debug(new StringBuilder().append("STA stationName: "), item.stationName);

            final StationItem station = application.initFeed.getRootStationByName(item.stationName);
            // The station only changes when activityListener is set, but the current-station feed,
            // theme and home list are updated either way.
            MainPlaybarActivity activity = activityListener;
            if (activity != null) activity.changeStation(station, null);

            application.currentStationFeed.setStationListItem(item);
            application.applyStationTheme(item);
            HomeBaseFragment.instance.refreshItems();

            // Every station pick ends on the main menu, like the close button.
            openMainMenu();
        }
    };

    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openMainMenu();
        }
    };

    public View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Retry shows the spinner, hides the card and restarts the feed; update() shows the
            // card again if the next load still has no stations.
            swipeRefresh.setRefreshing(true);
            fragmentView.findViewById(R.id.lytRefresh).setVisibility(View.GONE);
            startFeed2();
        }
    };

}

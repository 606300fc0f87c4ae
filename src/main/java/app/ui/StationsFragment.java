package app.ui;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListFeed;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationsPageManager;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;

import adapter.StationListAdapter;
import app.launch.MainPlaybarActivity;
import analytics2.ApiUrls;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import uk.co.freeradio.R;

public class StationsFragment extends BaseFragment implements Observer {
    public static StationsFragment instance;
    public StationsPageManager pageManager = new StationsPageManager();
    public StationListFeed feed = new StationListFeed();
    public RecyclerView recyclerView;
    public StationListAdapter adapter;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate view
        AppLog.debug("STA onCreateView() MORE");
        fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_stations, container, false);

        // Accessibility page annoucement
        application.announceAccessibility(application.getLocalizedString("access_all_stations_page"));

        // Setup swipe to refresh
        refreshLayout = fragmentView.findViewById(R.id.swpItems);
        refreshLayout.setEnabled(false);

        // Setup recycler view
        recyclerView = fragmentView.findViewById(R.id.recItems);

        // Create page manager and fill it with stations
        pageManager.updateItems(application.allStationsFeed);
        ArrayList items = pageManager.getItems();

        // Create station list adapter
        adapter = new StationListAdapter(items);
        adapter.stationClickListener = stationClickListener;
        adapter.brandClickListener = brandClickListener;

        // Build recycler views linear layout manager
        LinearLayoutManager lytLayoutManager = new LinearLayoutManager(getContext(), 1, false);
        lytLayoutManager.setOrientation(RecyclerView.VERTICAL);

        // Attach layout manager to recylcerview
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(lytLayoutManager);

        // Attach adapter to recylcerview
        recyclerView.setAdapter(adapter);

        // Start the station feed
        AppLog.debug("startFeed()");

        // Stopped before setup so a view recreated on this same fragment doesn't leave a second
        // feed running.
        feed.stopFeed();
        // The feed reloads on this interval until F() stops it, even while paused, since only
        // observer delivery stops on pause.
        feed.setUpdateInterval(15);
        // Used as the error limit for the feed; the value 0 is passed to the feed as it is.
        feed.setMaxLoadErrors(0);

        // Get stations URL based on which app variant this is
        if (application.isAggregatorApp()) {
            feed.setUrl(ApiUrls.getAggregatorStationsUrl());
            AppLog.debug("stationsUrl: " + feed.getUrl());
        } else {
            feed.setUrl(ApiUrls.getStationsUrl());
            AppLog.debug("stationsUrl: " + ApiUrls.getStationsUrl());
        }

        feed.startFeed();

        // Keep an instance of this fragment
        instance = this;

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stop feed
        feed.stopFeed();

        // Clear the instance
        instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        feed.deleteObserver(this);
        application.removeListener(this);
        AimChromecast.getInstance().removeAudioEventListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Are we visible?
        if (!getUserVisibleHint()) return;

        feed.addObserver(this);
        AimChromecast.getInstance().addAudioEventListener(this);
        // Registers again after super.onResume() already did, so if the application keeps a list that
        // allows duplicates, this fragment is called twice.
        application.addListener(this);
    }

    @Override
    public void audioEventReceived(AudioEvent event) {
        // Update button state
        if (event.type == AudioEvent.AudioType.LIVE || event.type == AudioEvent.AudioType.LIVE_SEEKABLE) {
            // Update button state
            switch (event.state) {
                case PLAYING:
                case PAUSED:
                case STOPPED:
                    // Update the stream selectors state on the main thread
                    getActivity().runOnUiThread(new StationsAudioStateTask(this));
                    break;
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        AppLog.debug("update()");
        if (o == feed) {
            // Station feed update
            AppLog.debug("observable == allStationsFeed");

            // Refresh on the main thread
            if (fragmentView != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Hide swipe refresh
                            refreshLayout.setRefreshing(false);

                            // Brand team the progress dial
                            CardView lytProgress = fragmentView.findViewById(R.id.lytRefresh);
                            lytProgress.setCardBackgroundColor(application.getBrandColor());

                            // Refresh the list (if we have stations)
                            if (feed.hasStations()) {
                                pageManager.updateItems(feed);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        }
    }

    public View.OnClickListener stationClickListener = view -> {

        // Vibrate the phone
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        // Play the clicked station
        StationListItem stationListItem = (StationListItem)view.getTag();

        // Premium user?
        if (stationListItem.isPremium() && !application.isPremiumUser()) {
            // Show the premium page
            showPremiumPage();
        } else {
            // Aggregator builds play the station and open its brand home page; other builds play
            // the station, store it as the current station and apply its theme.
            if (application.isAggregatorApp()) {
                // Station page
                // Play the station
                StationItem stationItem = application.initFeed.getRootStationByName(stationListItem.stationName);
                // stationItem is null if no root station has that name; it is passed on as it is.
                playStation(stationItem, null);

                // Show the stations home fragment
                String brandCode = stationListItem.getBrandCode();
                if (activityListener != null) {
                    HomeFragment fragment = HomeFragment.newInstance(brandCode);
                    ((MainActivity)activityListener).addFragmentOnTop2(fragment, false);
                }
            } else {
                // Home page
                // Get selected station
                StationItem stationItem = application.initFeed.getRootStationByName(stationListItem.stationName);

                // Play the station
                MainPlaybarActivity listener = activityListener;
                if (listener != null) listener.changeStation(stationItem, null);

                // Keep a reference to the last played station
                application.currentStationFeed.setStationListItem(stationListItem);

                // Apply theme for clicked station
                application.applyStationTheme(stationListItem);
            }
        }
    };

    public View.OnClickListener brandClickListener = view -> {
        // Play the clicked station
        StationListItem stationListItem = (StationListItem)view.getTag();

        // Show the stations more fragment
        ((MainPlaybarActivity)getActivity()).openStationMore(stationListItem.stationCode);
    };
}

/*
 * Lets the user enter a postcode, geocodes it, and lists the station's locations near that point
 * so one can be picked. The search action checks the text against a pattern, geocodes it on a
 * background thread, then on the UI thread points PostcodeSearchFeed at a URL built from the
 * coordinates and the station id. The feed notifies update(), which maps each returned value
 * through the station into the shared locations list shown by RegionAdapter. Picking a row saves
 * it as the station's location, plays the station and finishes the host activity. onCreateView
 * must run first because it loads the station that every later step reads.
 */
package app.ui;

import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.RegionAdapter;
import analytics2.ApiUrls;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PostcodeSearchFeed;
import com.bratebex.listen.model.StationItem;
import com.renvolia.framework.controller.MainApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.freeradio.R;

public class PostcodeSearchFragment extends BaseFragment implements Observer {

    public ListenMainApplication app;
    public EditText postcodeInput;
    public StationItem station;
    /**
     * The same list object is handed to RegionAdapter and refilled in place by update();
     * clearClickListener instead gives the adapter a new empty list.
     */
    public ArrayList<Map<String, String>> locations = new ArrayList<>();
    public RegionAdapter postcodeAdapter;
    public RecyclerView resultsList;
    public PostcodeSearchFeed postcodeFeed = new PostcodeSearchFeed();
    public Geocoder geocoder;
    public ImageView clearButton;
    public TextView invalidPostcodeText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the device's default locale for geocoding lookups.
        geocoder = new Geocoder(getContext(), Locale.getDefault());

        app = (ListenMainApplication) MainApplication.instance;

        // Subscribed before any search, so every result the feed publishes reaches update().
        postcodeFeed.addObserver(this);

        // The arguments must hold a valid "stationId". onViewCreated() reads station's color, so a missing
        // station fails there.
        if (getArguments() != null) {
            String stationId = getArguments().getString("stationId");
            station = app.initFeed.getStation(stationId);
        }

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_region, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) view.findViewById(R.id.root);

        resultsList = (RecyclerView) view.findViewById(R.id.recSearchItems);

        postcodeAdapter = new RegionAdapter(locations);
        postcodeAdapter.clickListener = itemClickListener;
        // Row cards use a darkened form of the station's color; Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        postcodeAdapter.cardColor = darkenColor(Color.parseColor(station.getColor()));
        getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 1, false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        resultsList.setHasFixedSize(true);
        resultsList.setLayoutManager(layoutManager);
        resultsList.setAdapter(postcodeAdapter);

        postcodeInput = (EditText) view.findViewById(R.id.edtPostcode);
        // The keyboard's search action starts a lookup, and the text watcher only shows or hides
        // the clear button.
        postcodeInput.setOnEditorActionListener(editorActionListener);
        postcodeInput.addTextChangedListener(textWatcher);
        postcodeInput.setHint(app.getLocalizedString("enter_postcode"));

        clearButton = (ImageView) view.findViewById(R.id.imgClear);
        clearButton.setOnClickListener(clearClickListener);

        invalidPostcodeText = (TextView) view.findViewById(R.id.txtInvalidPostcode);
        invalidPostcodeText.setText(app.getLocalizedString("invalid_postcode"));
    }

    @Override
    public final void update(final Observable obj, final Object arg){
        // Feed results can come from a background thread, so the list is rebuilt on the UI thread;
        // getActivity() must be non-null when a notification arrives.
        getActivity().runOnUiThread(new Runnable(){

            @Override
            public void run() {
                if(obj instanceof PostcodeSearchFeed){
                    // The feed's argument is taken as a list of location ids; ids the station
                    // returns no location for are dropped, so three ids with one unknown give two
                    // rows.
                    List<String> values = (List<String>) arg;
                    locations.clear();

                    for(String value : values){
                        Map<String, String> loc = station.getLocation(value);

                        if(loc != null){
                            locations.add(loc);
                        }
                    }

                    postcodeAdapter.regions = locations;
                    postcodeAdapter.notifyDataSetChanged();

                    postcodeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (clearButton != null) {
                // Shows the clear button only while there is text, including hiding it again after
                // clearClickListener sets the text to empty.
                if(s.length() > 0){
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the search action is consumed; other actions return false so the default editor
            // handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String ukpc = "([Gg][Ii][Rr] 0[Aa]{2})|((([A-Za-z][0-9]{1,2})|(([A-Za-z][A-Ha-hJ-Yj-y][0-9]{1,2})|(([A-Za-z][0-9][A-Za-z])|([A-Za-z][A-Ha-hJ-Yj-y][0-9][A-Za-z]?))))\\s?[0-9][A-Za-z]{2})";
                Pattern p = Pattern.compile(ukpc);
                Matcher m = p.matcher(postcodeInput.getText().toString());

                // find() accepts a match anywhere in the text, so "AB1 2CD" and "xAB12CDx" both
                // pass, while "12345" fails and shows the invalid message.
                boolean b = m.find();

                if(!b){
                    invalidPostcodeText.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE, so the list keeps its space in the layout while
                    // the message shows.
                    resultsList.setVisibility(View.INVISIBLE);
                } else {
                    invalidPostcodeText.setVisibility(View.INVISIBLE);
                    resultsList.setVisibility(View.VISIBLE);

                    final String postcodeText = postcodeInput.getText().toString();
                    // Geocoder.getFromLocationName blocks on I/O, so it runs on a new thread; only
                    // the first of up to 10 matches is used, and an empty result or an IOException
                    // leaves the current results as they are.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<Address> addressList = geocoder.getFromLocationName(postcodeText, 10);
                                if(addressList != null && !addressList.isEmpty()) {
                                    Address address = addressList.get(0);
                                    final double lat = address.getLatitude();
                                    final double lon = address.getLongitude();

                                    // Feed setup goes back to the UI thread through postcodeInput;
                                    // stopFeed runs before the URL is replaced and startFeed
                                    // after, so the feed restarts on the new coordinates, with the
                                    // interval and error limit passed as given.
                                    postcodeInput.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            postcodeFeed.stopFeed();
                                            postcodeFeed.setUpdateInterval(-1);
                                            postcodeFeed.setMaxLoadErrors(3);
                                            postcodeFeed.setUrl(ApiUrls.getPostcodeSearchUrl(lat, lon, station.getId()));
                                            postcodeFeed.startFeed();
                                        }
                                    });
                                }
                            } catch(IOException e){
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                // The action is reported handled whether or not the text matched.
                handled = true;
            }
            return handled;
        }
    };

    public View.OnClickListener itemClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            // Row views carry the location id in their tag; a null tag skips saving and playing
            // but still closes the screen.
            String lid = (String)view.getTag();

            if(lid != null){
                // The choice is stored under the station's "id" root attribute and committed
                // before the station switches to it, so it persists.
                app.locationSettings.putString(station.getRootAttribute("id"), lid);
                app.locationSettings.commit(); //Save Location Settings
                station.setCurrentStation(lid);

                // The current player is stopped before playStation starts the station on its newly
                // chosen location.
                application.stopPlayer();

                playStation(station, null);
            }

            // The root is hidden before finish(), and overridePendingTransition(0, 0) closes the
            // activity with no exit animation.
            getActivity().findViewById(R.id.root).setVisibility(View.GONE);
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        }

    };

    public View.OnClickListener clearClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            // The adapter gets a new empty list while locations keeps its old rows, until the next
            // update() points the adapter back at locations.
            postcodeAdapter.regions = new ArrayList<Map<String, String>>();
            postcodeAdapter.notifyDataSetChanged();
            postcodeInput.setText("");

            // Clearing also hides any invalid-postcode message and shows the list again.
            invalidPostcodeText.setVisibility(View.INVISIBLE);
            resultsList.setVisibility(View.VISIBLE);
        }

    };

}

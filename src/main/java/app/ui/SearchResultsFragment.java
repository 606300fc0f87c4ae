/*
 * Shows one category of search results held by the SearchPageManager singleton. newInstance stores
 * the SearchType in the arguments, onCreate reads it back, and onCreateView builds the list, wires
 * five click listeners into the adapter and subscribes to the manager. refreshResults runs on
 * resume and after every manager notification; it picks the item list for the type and either
 * shows it or shows an empty panel whose text names the latest query. The observer is removed in
 * onDestroyView before the view is torn down.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.SearchResultsAdapter;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.search.SearchPageManager;
import com.bratebex.listen.model.search.SearchType;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import uk.co.freeradio.R;

public class SearchResultsFragment extends BaseFragment implements Observer {

    public static final int DEFAULT_TYPE_INDEX = 0;

    public ScrollView emptyContainer;
    public RecyclerView resultsList;
    public SearchResultsAdapter resultsAdapter;

    /**
     * Stays ALL when the fragment is created without a searchType argument.
     */
    public SearchType searchType = SearchType.ALL;

    /**
     * Each listener is given this fragment and is passed into the adapter in onCreateView.
     */
    public SearchStationClickListener playListener = new SearchStationClickListener(this);
    public PageItemClickListener previewListener = new PageItemClickListener(this);
    public OnDemandClickListener selectListener = new OnDemandClickListener(this);
    public EpisodePreviewClickListener moreListener = new EpisodePreviewClickListener(this);
    public SearchTabClickListener alertListener = new SearchTabClickListener(this);

    /**
     * The search type is also kept in the arguments bundle, so a fragment recreated by the system
     * keeps its category.
     */
    public static SearchResultsFragment newInstance(SearchType searchType){
        SearchResultsFragment f = new SearchResultsFragment();
        f.searchType = searchType;

        Bundle args = new Bundle();
        args.putSerializable("searchType", searchType);
        f.setArguments(args);

        return f;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The argument overrides the field, so a fragment rebuilt by the system from its arguments
        // gets the same type back.
        if(args != null && args.getSerializable("searchType") != null) searchType = (SearchType) args.getSerializable("searchType");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_search_list, container, false);

        emptyContainer = (ScrollView) fragmentView.findViewById(R.id.lytEmpty);
        TextView emptyListText = (TextView) emptyContainer.findViewById(R.id.txtInfo1);
        emptyListText.setText(application.getLocalizedString("search_empty"));

        resultsList = (RecyclerView) fragmentView.findViewById(R.id.recItems);

        resultsAdapter = new SearchResultsAdapter();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 1, false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        resultsList.setHasFixedSize(false);
        resultsList.setLayoutManager(layoutManager);
        resultsList.setAdapter(resultsAdapter);

        resultsAdapter.moreListener = moreListener;
        resultsAdapter.selectListener = selectListener;
        resultsAdapter.playListener = playListener;
        resultsAdapter.previewListener = previewListener;
        resultsAdapter.alertListener = alertListener;

        SearchPageManager.getInstance().addObserver(this);

        return fragmentView;
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
    }

    @Override
    public final void onPause(){
        super.onPause();
    }

    @Override
    public final void onDestroyView(){
        // Unsubscribed before super.onDestroyView() so no notification posts work against a view
        // being destroyed.
        SearchPageManager.getInstance().deleteObserver(this);

        super.onDestroyView();
    }

    @Override
    public final void onResume(){
        super.onResume();
        refreshResults();
    }

    @Override
    public final void update(Observable obj, Object arg){
        // Notifications can arrive off the UI thread, so the refresh is posted to resultsList,
        // which exists while the fragment is subscribed.
        resultsList.post(() -> refreshResults());

    }

    public final void refreshResults(){
        List<PageItem> items = null;
        String emptyResultsText = null;
        // The query must be non-null, because String.replace and length() below both use it.
        String searchQuery = SearchPageManager.getInstance().getLatestQuery();

        // Each type takes its own item list and its own no-results text, with #QUERY# set to the
        // latest query, so "jazz" appears inside that message.
        switch(searchType) {
            case ALL:
                items = SearchPageManager.getInstance().getAllItems();
                emptyResultsText = application.getLocalizedString("search_no_results").replace("#QUERY#", searchQuery);
                break;
            case STATIONS:
                items = SearchPageManager.getInstance().getStationsItems();
                emptyResultsText = application.getLocalizedString("search_no_stations").replace("#QUERY#", searchQuery);
                break;
            case PODCASTS:
                items = SearchPageManager.getInstance().getPodcastsItems();
                emptyResultsText = application.getLocalizedString("search_no_podcasts").replace("#QUERY#", searchQuery);
                break;
            case SHOWS:
                items = SearchPageManager.getInstance().getShowsItems();
                emptyResultsText = application.getLocalizedString("search_no_shows").replace("#QUERY#", searchQuery);
                break;
        }

        for(PageItem item : items){
            item.toString();
        }

        if(items.size() > 0){
            //If items, make sure list is not hidden
            emptyContainer.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
        } else {
            //If no items, make sure empty text is shown
            emptyContainer.setVisibility(View.VISIBLE);
            resultsList.setVisibility(View.GONE);

            // With an empty query, the no-results text is replaced by the general search prompt,
            // with #APP_NAME# set to the app_name string resource.
            if(searchQuery.length() == 0) emptyResultsText = application.getLocalizedString("search_empty").replace("#APP_NAME#", getString(R.string.app_name));
            String searchQueryText = emptyResultsText;
            TextView emptyListText = (TextView) emptyContainer.findViewById(R.id.txtInfo1);
            emptyListText.setText(searchQueryText);
        }

        // The adapter gets the list in both branches, so an empty result also removes old rows.
        resultsAdapter.setItems(items);
    }
}

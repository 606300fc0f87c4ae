/*
 * Hosts a search box in the options menu above a tabbed ViewPager2 of SearchResultsFragment pages:
 * all, stations, podcasts, and shows when SearchPageManager enables them. Submitted queries are
 * checked for network and length, then handed to the SearchPageManager singleton. The last
 * accepted query is kept in currentQuery so the search box can be refilled when the menu is
 * prepared again. A static instance points to the fragment while its view exists, and leaving the
 * view clears both that reference and the manager's results.
 */
package app.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bratebex.listen.model.search.SearchPageManager;
import com.bratebex.listen.model.search.SearchType;
import com.google.android.material.tabs.TabLayout;

import fonts.FontLoader;
import util.NetworkUtils;

import uk.co.freeradio.R;

public class SearchFragment extends BaseFragment
{
    public  ViewPager2          pager;
    public  SearchPagerAdapter  pagerAdapter;
    /**
     * Decides how many pages and tabs exist. onViewCreated sets it before TabLayoutMediator
     * attaches, which is when the tabs are built from getItemCount.
     */
    public  int                 pageCount = 4;
    public  SearchView          searchView = null;
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no search view
     * exists.
     */
    public  static SearchFragment instance;
    /**
     * Holds the last query that passed validation; cleared when the search text is emptied.
     */
    public  String currentQuery = null;

    // --------------------------------------------------------------------
    //
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    // --------------------------------------------------------------------
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        fragmentView = (ViewGroup)inflater.inflate(R.layout.fragment_search, container, false);

        fragmentView.setBackgroundColor(application.getBrandColor());

        pager = (ViewPager2) fragmentView.findViewById(R.id.pgrSearch);
        // The adapter uses the child fragment manager and the view lifecycle, so the page
        // fragments are children of this fragment and live only as long as its view.
        pagerAdapter = new SearchPagerAdapter(getActivity());
        pager.setAdapter(pagerAdapter);
        pager.registerOnPageChangeCallback(onPageChangeListener);

        // Swiping is disabled, so pages change only through the tabs that TabLayoutMediator
        // connects to the pager.
        pager.setUserInputEnabled(false);

        // Needed so onPrepareOptionsMenu is called, which is where the search view is set up.
        setHasOptionsMenu(true);

        instance = this;

        return fragmentView;
    }

    // --------------------------------------------------------------------
    //
    @Override
    public void onDestroyView()
    {
        if (searchView != null)
        {
            searchView.clearFocus();
        }
        // Clears results so a later visit starts empty, and drops the static reference so it does
        // not outlive the view.
        SearchPageManager.getInstance().clear();
        instance = null;
        super.onDestroyView();
    }

    // --------------------------------------------------------------------
    //
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        // The pager adapter was set in onCreateView with the default of 4; the value chosen here
        // is what the mediator sees when it attaches below.
        if (SearchPageManager.getInstance().isEnabledShows())
        {
            pageCount = 4;
        }
        else
        {
            pageCount = 3;
        }
        TabLayout tabLayout = rootView.findViewById(R.id.lytTab);

        // The configure callback is empty, so the tabs get no text from the mediator; the loop
        // below gives each tab its own custom view.
        new com.google.android.material.tabs.TabLayoutMediator(tabLayout, pager, (tab, position) -> { })
                .attach();

        // Runs once per tab that the mediator created, which is pageCount tabs, so case 3 is
        // reached only when shows are enabled.
        for (int i = 0; i < tabLayout.getTabCount(); i++)
        {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            View root = LayoutInflater.from(getContext()).inflate(R.layout.tab_my_list, null);
            TextView textView = (TextView) root.findViewById(R.id.txtTab);

            switch (i)
            {
                case 0:
                    String label = application.getLocalizedString("search_all");
                    // A short label is padded with two spaces on each side; for example "All" (3
                    // characters) becomes "  All  " (7), while a label of 6 or more characters is
                    // used as is.
                    if (label.length() < 6)
                    {
                        textView.setText("  " + label + "  ");
                    }
                    else
                    {
                        textView.setText(label);
                    }
                    break;

                case 1:
                    textView.setText(application.getLocalizedString("search_stations"));
                    break;

                case 2:
                    textView.setText(application.getLocalizedString("search_podcasts"));
                    break;

                case 3:
                    textView.setText(application.getLocalizedString("search_shows"));
                    break;
            }

            // The custom view is the root inflated from tab_my_list, which x0 later casts to
            // TextView.
            tab.setCustomView(root);
        }
    }

    // --------------------------------------------------------------------
    //
    @Override
    public void onPause()
    {
        if (searchView != null)
        {
            searchView.clearFocus();
        }
        super.onPause();
    }

    // --------------------------------------------------------------------
    //
    @Override
    public void onResume()
    {
        super.onResume();
    }

    // --------------------------------------------------------------------
    //
    @Override
    public void onDestroyOptionsMenu()
    {
    }

    // --------------------------------------------------------------------
    //
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuItem = menu.findItem(R.id.menSearchView);
        if (menuItem != null)
        {
            // Expanding the action view and turning off iconified keep the search box open rather
            // than showing only its icon.
            menuItem.expandActionView();
            searchView = (SearchView) menuItem.getActionView();
            if (searchView != null)
            {
                searchView.setIconified(false);
                searchView.setOnQueryTextListener(onQueryTextListener);
                searchView.setQueryHint(application.getLocalizedString("search_hint"));
                if (currentQuery != null)
                {
                    // Puts back the last accepted query without submitting it again (false).
                    searchView.setQuery(currentQuery, false);
                }
                // Removes SearchView's default maximum width so the box can take all the space the
                // toolbar gives it.
                searchView.setMaxWidth(Integer.MAX_VALUE);
            }
        }
    }

    // --------------------------------------------------------------------
    //
    public SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener()
    {
        // --------------------------------------------
        //
        public boolean onQueryTextSubmit(String query)
        {
            // Network is checked first; without it, no length check runs and only the error toast
            // appears.
            if (NetworkUtils.isNetworkAvailable(getContext()))
            {
                // Accepted lengths are 2 to 100 characters inclusive: "a" is rejected as too
                // short, "ab" is searched, and 101 characters are rejected as too long.
                if (query.length() < 2)
                {
                    Toast.makeText(getActivity(), application.getLocalizedString("search_query_short"), Toast.LENGTH_LONG).show();
                }
                else if (query.length() > 100)
                {
                    Toast.makeText(getActivity(), application.getLocalizedString("search_query_long"), Toast.LENGTH_LONG).show();
                }
                else
                {
                    searchView.clearFocus();
                    SearchPageManager.getInstance().search(query);

                    // Recorded only after the search starts, so rejected queries never replace the
                    // stored one.
                    currentQuery = query;
                }
            }
            else
            {
                Toast.makeText(getActivity(), application.getLocalizedString("search_error"), Toast.LENGTH_LONG).show();
            }

            // Returns true on every path, which tells SearchView the submit has been handled.
            return true;
        }

        // --------------------------------------------
        //
        public boolean onQueryTextChange(String query)
        {
            // Emptying the box clears results and the stored query; any other change only returns
            // false and leaves SearchView's default handling in place.
            if (query == null || query.length() == 0)
            {
                SearchPageManager.getInstance().clear();
                currentQuery = null;
            }
            return false;
        }
    };

    // ---------------------------------------------------------------------------------------------------------------------------
    //
    public class SearchPagerAdapter extends FragmentStateAdapter {
        public SearchPagerAdapter(androidx.fragment.app.FragmentActivity fragmentActivity) {
            // The FragmentActivity argument is not used; the child fragment manager and the view
            // lifecycle of the enclosing fragment are used instead.
            super(getChildFragmentManager(), getViewLifecycleOwner().getLifecycle());
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }

        @Override
        public Fragment createFragment(int position) {
            // Positions outside 0 to 3 would return null; getItemCount keeps positions within
            // pageCount, which is at most 4.
            SearchResultsFragment fragment = null;

            switch (position) {
                case 0:
                    fragment = SearchResultsFragment.newInstance(SearchType.ALL);
                    break;

                case 1:
                    fragment = SearchResultsFragment.newInstance(SearchType.STATIONS);
                    break;

                case 2:
                    fragment = SearchResultsFragment.newInstance(SearchType.PODCASTS);
                    break;

                case 3:
                    fragment = SearchResultsFragment.newInstance(SearchType.SHOWS);
                    break;
            }

            return fragment;
        }
    }

    // --------------------------------------------------------------------
    //
    public ViewPager2.OnPageChangeCallback onPageChangeListener = new ViewPager2.OnPageChangeCallback()
    {
        @Override
        public void onPageSelected(int position)
        {
            // Runs on every page change and restyles every tab, so exactly one tab, the pager's
            // current item, has the selected look.
            TabLayout tabLayout = (TabLayout) fragmentView.findViewById(R.id.lytTab);
            try
            {
                for (int i = 0; i < tabLayout.getTabCount(); i++)
                {
                    x0(tabLayout.getTabAt(i));
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    // --------------------------------------------------------------------
    //
    public void x0(TabLayout.Tab tab)
    {
        // Works only if the tab's custom view is a TextView. For any other view the cast fails and the exception
        // is logged, leaving that tab unstyled.
        try
        {
            TextView textView = (TextView) tab.getCustomView();
            // The selected tab gets the semibold font and selected colour; every other tab gets
            // the regular font and unselected colour.
            if (tab.getPosition() == pager.getCurrentItem())
            {
                textView.setTypeface(FontLoader.getTypeface("Montserrat-SemiBold.ttf"), Typeface.NORMAL);
                textView.setTextColor(getResources().getColor(R.color.my_list_tab_selected_text));
            }
            else
            {
                textView.setTypeface(FontLoader.getTypeface("Montserrat-Regular.ttf"), Typeface.NORMAL);
                textView.setTextColor(getResources().getColor(R.color.my_list_tab_unselected_text));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import uk.co.freeradio.R;

/**
 * The "My list" tab: the shows the user follows, the saved episodes and the episodes to
 * continue, each on its own page under a tab.
 */
public class LaterFragment extends BaseFragment {

    public static LaterFragment instance;

    public static final String[] TAB_KEYS = {"more_subscribed", "my_list_bookmarks", "my_list_continue_listening"};

    public ViewPager2 pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_later, container, false);
        pager = (ViewPager2) fragmentView.findViewById(R.id.pgrLater);
        pager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return TAB_KEYS.length;
            }

            @Override
            public Fragment createFragment(int position) {
                if (position == 0) return new SubscriptionsFragment();
                if (position == 1) return new BookmarksFragment();
                return new ContinueListeningFragment();
            }
        });
        TabLayout tabLayout = (TabLayout) fragmentView.findViewById(R.id.lytTab);
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> {
            View tabView = inflater.inflate(R.layout.tab_my_list, null);
            ((TextView) tabView.findViewById(R.id.txtTab)).setText(application.getLocalizedString(TAB_KEYS[position]));
            tab.setCustomView(tabView);
        }).attach();
        instance = this;
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
    }

    /** Scrolls the list on the page shown back to its top. */
    public void scrollToTop() {
        Fragment page = getChildFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
        RecyclerView list = null;
        if (page instanceof SubscriptionsFragment) list = ((SubscriptionsFragment) page).recyclerView;
        else if (page instanceof BookmarksFragment) list = ((BookmarksFragment) page).recyclerView;
        else if (page instanceof ContinueListeningFragment) list = ((ContinueListeningFragment) page).recordsList;
        if (list != null) {
            scrollToTop2(list);
        }
    }
}

/*
 * Pages for a station's region screens, each a PostcodeSearchFragment given the station id under
 * "stationId". Only the current page is resumed; the others stay at most started.
 */
package adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.PostcodeSearchFragment;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.StationItem;
import com.renvolia.framework.controller.MainApplication;

import analytics2.ApiUrls;

public final class StationPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    public ListenMainApplication app = (ListenMainApplication) MainApplication.instance;

    public StationItem station;

    public StationPagerAdapter(final FragmentManager pFM, final StationItem pStation) {
        super(pFM, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        station = pStation;
    }

    @Override
    public int getCount() {
        // The page count depends only on the country code: "GB" gives three pages, any other value
        // gives two.
        if (ApiUrls.countryCode.equals("GB")) {
            return 3;
        }
        return 2;
    }

    // Only the postcode search survives among the region pages, so every page offers it for
    // this station.
    @Override
    public Fragment getItem(int position) {
        PostcodeSearchFragment fragment = new PostcodeSearchFragment();
        Bundle args = new Bundle();
        // station is read each time a page is created, so it must be non-null by the time the
        // pager asks for a page.
        args.putString("stationId", station.getId());
        fragment.setArguments(args);
        return fragment;
    }
}

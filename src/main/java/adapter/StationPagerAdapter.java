package adapter;

import androidx.fragment.app.FragmentManager;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.StationItem;
import com.renvolia.framework.controller.MainApplication;

import analytics2.ApiUrls;

/**
 * Page count depends on the country code. It always has two pages, plus a third when the code
 * equals "GB".
 */
public final class StationPagerAdapter extends androidx.fragment.app.a0_2 {

    public ListenMainApplication app = (ListenMainApplication) MainApplication.instance;

    public StationItem station;

    public StationPagerAdapter(final FragmentManager pFM, final StationItem pStation) {
        super(pFM);
        station = pStation;
    }

    @Override
    public int getCount() {
        // This throws if countryCode is null. The comparison is case-sensitive.
        if (ApiUrls.countryCode.equals("GB")) {
            return 3;
        }
        return 2;
    }
}

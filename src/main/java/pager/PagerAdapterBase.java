package pager;

import android.database.DataSetObservable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base adapter for pages; holds the observable that is notified of data set changes.
 */
public abstract class PagerAdapterBase {

    /**
     * Observers registered here are told of data set changes; it is created once per adapter and
     * never replaced.
     */
    public final DataSetObservable observable = new DataSetObservable();

    /**
     * Number of pages the adapter provides.
     */
    public abstract int getCount();

    public abstract void bindFragment(Fragment fragment);

    public abstract void finishUpdate(ViewGroup container);

}

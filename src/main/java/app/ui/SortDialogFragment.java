package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratebex.listen.model.Sort;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import uk.co.freeradio.R;

/**
 * Sort choice for the followed shows: newest activity or A to Z. The choice re-sorts the list
 * of the SubscriptionsAllFragment set as callback.
 */
public class SortDialogFragment extends BottomSheetDialogFragment {

    /** Marker for the list the dialog sorts; the dialog works on it as a SubscriptionsAllFragment. */
    public interface Callback {
    }

    public Callback callback;
    public String title;
    public String activityTitle;
    public String azTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscriptions_sort, container, false);
        ((TextView) rootView.findViewById(R.id.txtTitle)).setText(title);
        TextView txtActivity = (TextView) rootView.findViewById(R.id.txtActivity);
        txtActivity.setText(activityTitle);
        txtActivity.setOnClickListener(v -> sortBy(Sort.NEW_ACTIVITY));
        TextView txtAz = (TextView) rootView.findViewById(R.id.txtAz);
        txtAz.setText(azTitle);
        txtAz.setOnClickListener(v -> sortBy(Sort.AZ));
        return rootView;
    }

    public void sortBy(Sort sort) {
        dismiss();
        SubscriptionsAllFragment list = (SubscriptionsAllFragment) callback;
        list.pageManager.setCurrentSort(sort);
        list.subscriptionsAdapter.submitList(list.pageManager.getItems());
    }
}

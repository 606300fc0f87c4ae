/*
 * A bottom sheet offering three bookmark sort orders: added, published and expiry, with texts
 * filled from public fields that the caller sets before showing it. Each choice closes the sheet,
 * then posts a SortRunnable to the BookmarksFragment's recycler view, so the re-sort runs later on
 * the main thread.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratebex.listen.model.Sort;

import uk.co.freeradio.R;

public class SortDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment
{
    public View rootView;

    public String title = null;
    public String addedText = null;
    public String publishedText = null;
    public String expiryText = null;

    public interface SortDialogListener
    {
    }

    /**
     * Declared as SortDialogListener, but every click handler casts it to BookmarksFragment, so it
     * must be one.
     */
    public SortDialogListener listener;

    // --------------------------------------------
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // title and the three option texts are read only here; a null leaves that TextView empty.
        rootView = inflater.inflate(R.layout.fragment_bookmarks_sort, container, false);

        ((TextView)rootView.findViewById(R.id.txtTitle)).setText(title);

        TextView txtAdded = (TextView)rootView.findViewById(R.id.txtAdded);
        txtAdded.setText(addedText);
        txtAdded.setOnClickListener(onAddedClickListener);

        TextView txtPublished = (TextView)rootView.findViewById(R.id.txtPublished);
        txtPublished.setText(publishedText);
        txtPublished.setOnClickListener(onPublishedClickListener);

        TextView txtExpiry = (TextView)rootView.findViewById(R.id.txtExpiry);
        txtExpiry.setText(expiryText);
        txtExpiry.setOnClickListener(onExpiryClickListener);

        return rootView;
    }

    // --------------------------------------------------------------------
    //
    public View.OnClickListener onAddedClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            dismiss();

            // Posting to recyclerView queues the re-sort on the view's message queue instead of
            // running it inside this click, after dismiss has been called.
            final Sort sort = Sort.ADDED;
            ((BookmarksFragment) listener).recyclerView.post(new SortRunnable(((BookmarksFragment) listener), sort));
        }
    };

    // --------------------------------------------------------------------
    //
    public View.OnClickListener onPublishedClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            dismiss();

            final Sort sort = Sort.PUBLISHED;
            ((BookmarksFragment) listener).recyclerView.post(new SortRunnable(((BookmarksFragment) listener), sort));
        }
    };

    // --------------------------------------------------------------------
    //
    public View.OnClickListener onExpiryClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            dismiss();

            final Sort sort = Sort.EXPIRY;
            ((BookmarksFragment) listener).recyclerView.post(new SortRunnable(((BookmarksFragment) listener), sort));
        }
    };
}

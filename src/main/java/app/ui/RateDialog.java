/*
 * A bottom sheet that asks the user to rate, with a title, a message and yes, no and later
 * buttons. The caller sets their texts in the public fields before showing it. Each button closes
 * the sheet first and then calls the matching MainActivity handler through listener.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratebex.listen.controller.activity.MainActivity;

import uk.co.freeradio.R;

public class RateDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment
{
    public View rootView;

    /**
     * These are read only in onCreateView, so they must be set before the dialog is shown; a null
     * one leaves its TextView empty.
     */
    public String title = null;
    public String message = null;
    public String yesText = null;
    public String noText = null;
    public String laterText = null;

    /**
     * Declares no methods. Clicks reach the caller only because each handler casts listener to
     * MainActivity, so listener must be a MainActivity.
     */
    public interface RateDialogListener
    {
    }

    public RateDialogListener listener;

    // --------------------------------------------
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_rate, container, false);

        TextView txtTitle = (TextView)rootView.findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        TextView txtMessage = (TextView)rootView.findViewById(R.id.txtMessage);
        txtMessage.setText(message);

        TextView txtYes = (TextView)rootView.findViewById(R.id.txtYes);
        txtYes.setText(yesText);
        txtYes.setOnClickListener(onYesClickListener);

        TextView txtNo = (TextView)rootView.findViewById(R.id.txtNo);
        txtNo.setText(noText);
        txtNo.setOnClickListener(onNoClickListener);

        TextView txtLater = (TextView)rootView.findViewById(R.id.txtLater);
        txtLater.setText(laterText);
        txtLater.setOnClickListener(onLaterClickListener);

        return rootView;
    }

    // --------------------------------------------------------------------
    //
    public View.OnClickListener onYesClickListener = new View.OnClickListener()
    {
        public void onClick(View view) {
            // dismiss comes before the callback, so the handler runs while the sheet is already
            // closing.
            dismiss();

            ((MainActivity) listener).onRateYesClick();
        }
    };

    // --------------------------------------------------------------------
    //
    public View.OnClickListener onNoClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            dismiss();

            ((MainActivity) RateDialog.this.listener).onRateNoClick();
        }
    };

    // --------------------------------------------------------------------
    //
    public View.OnClickListener onLaterClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            dismiss();

            ((MainActivity) listener).onRateLaterClick();
        }
    };
}

/*
 * Shows the premium confirmation screen, with title, description and button text taken from the
 * application's premium feed. Its button starts or restarts playback and then dismisses the host
 * through activityListener.
 */
package app.premium;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bratebex.listen.model.PremiumInfoItem;
import com.bratebex.listen.model.StationManager;

import java.util.Objects;

import app.ui.BaseFragment;

import uk.co.freeradio.R;

public class PremiumSuccessFragment extends BaseFragment {

    /**
     * Acts only when a host listener is set. If a stream is playing and StationManager reports
     * premium, the player is stopped and a stream start is sent. Otherwise, if there is a current
     * station, its stream is started by id. The host is dismissed in either case.
     */
    public View.OnClickListener onSubscribeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            if(activityListener != null) {
                if(application.isStreamingPlaying() && StationManager.getInstance().isPremium()) {
                    application.stopPlayer();
                    application.sendStreamStart();                    
                }
                else if (application.currentStation != null) {
                    StationManager.getInstance().initStream(application.currentStation.getId());
                }
                activityListener.dismiss();
            }
        }
    };

    public PremiumSuccessFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_premium_success, container, false);

        // The feed is read without a null check. When the info item is null, no text is set and no
        // listener or colour is attached to the button here.
        PremiumInfoItem item = application.premiumInfoFeed.getPremiumInfoItem();
        if(item != null) {
            Objects.toString(application.premiumInfoFeed.getPremiumInfoItem());
            TextView txtTitle = (TextView) fragmentView.findViewById(R.id.txtPremiumTitle);
            txtTitle.setText(item.premiumConfirmationTitle);

            TextView txtInfo = (TextView) fragmentView.findViewById(R.id.txtPremiumSuccessInfo);
            txtInfo.setText(item.premiumConfirmationDescription);

            TextView txtButton = (TextView) fragmentView.findViewById(R.id.txtButtonTitle);

            txtButton.setText(item.premiumConfirmationButtonText);
            // The content description adds a localized suffix to the button text for screen
            // readers.
            fragmentView.findViewById(R.id.lytButton).setContentDescription(item.premiumConfirmationButtonText + " " + 
            	application.getLocalizedString("access_suffix_button"));
            txtButton.setTextColor(getResources().getColor(R.color.white));

            fragmentView.findViewById(R.id.lytButton).setOnClickListener(onSubscribeClick);
            ((CardView) fragmentView.findViewById(R.id.btnSubscribe)).setCardBackgroundColor(getResources().getColor(R.color.premium_gold));
        }
        return fragmentView;
    }

}

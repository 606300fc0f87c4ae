package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AlexaPromotionManager;
import com.renvolia.framework.controller.MainApplication;

import analytics2.AlexaAccountLinker;

import uk.co.freeradio.R;

/**
 * Invites the user to link the voice-assistant skill. The big form also explains the skill; the
 * answers go to AlexaPromotionManager, and "link" starts the account linking.
 */
public class AlexaPromotionDialog extends DialogFragment {

    public AlexaPromotionManager.PromotionType promotionType = AlexaPromotionManager.PromotionType.BIG_SIZE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListenMainApplication listenApp = (ListenMainApplication) MainApplication.instance;
        final AlexaPromotionManager manager = AlexaPromotionManager.getInstance();
        View root = inflater.inflate(R.layout.dialog_alexa_promotion, container, false);
        ((TextView) root.findViewById(R.id.txtTitle)).setText(listenApp.getLocalizedString("alexa_promotion_title"));
        TextView description = (TextView) root.findViewById(R.id.txtDescription);
        description.setText(listenApp.getLocalizedString(listenApp.isPremiumUser() ? "alexa_promotion_premium_description" : "alexa_promotion_description"));
        description.setVisibility(promotionType == AlexaPromotionManager.PromotionType.SMALL_SIZE ? View.GONE : View.VISIBLE);

        Button link = (Button) root.findViewById(R.id.btnLink);
        link.setText(listenApp.getLocalizedString("alexa_promotion_link_button"));
        link.setOnClickListener(v -> {
            manager.onLink();
            startActivity(AlexaAccountLinker.getInstance().buildLinkIntent(requireContext()));
            dismiss();
        });
        Button remind = (Button) root.findViewById(R.id.btnRemind);
        remind.setText(listenApp.getLocalizedString("alexa_promotion_remind_button"));
        remind.setOnClickListener(v -> {
            manager.onRemind();
            dismiss();
        });
        Button noAlexa = (Button) root.findViewById(R.id.btnNoAlexa);
        noAlexa.setText(listenApp.getLocalizedString("alexa_promotion_no_alexa_button"));
        noAlexa.setOnClickListener(v -> {
            manager.onNoAlexa();
            dismiss();
        });
        Button notNow = (Button) root.findViewById(R.id.btnNotNow);
        notNow.setText(listenApp.getLocalizedString("alexa_promotion_not_now_button"));
        notNow.setOnClickListener(v -> dismiss());
        return root;
    }
}

/*
 * A bottom sheet that asks the user to exempt the app from battery optimization. onCreateView
 * fills the localized description and button texts from the application singleton and tints the
 * settings card with the primary color. Not now just dismisses the sheet. The settings button
 * dismisses it, then opens the system screen that lists apps and their battery-optimization state.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renvolia.framework.controller.MainApplication;

import uk.co.freeradio.R;

public class PowerManagementSheet extends BottomSheetDialogFragment {
    public static final int CODE = 0;
    public View rootView;
    public PowerManagementSheet() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_power_management, container, false);
        // MainApplication.instance is cast to ListenMainApplication, so the running application
        // must be that type or this throws.
        final ListenMainApplication application = (ListenMainApplication) MainApplication.instance;
        TextView not_now_button = rootView.findViewById(R.id.btnNotNow);
        not_now_button.setText(application.getLocalizedString("battery_management_settings_not_now_button"));
        not_now_button.setOnClickListener(notNowClickListener);
        not_now_button.setVisibility(View.VISIBLE);
        TextView description = rootView.findViewById(R.id.txtDescription);
        String description_block = application.getLocalizedString("battery_management_description");
        // #APP_NAME# in the localized text is replaced with the app's name resource.
        description_block = description_block.replace("#APP_NAME#", application.getString(R.string.app_name));
        description.setText(description_block);
        final CardView button = (CardView) rootView.findViewById(R.id.btnSettings);
        button.setCardBackgroundColor(application.getPrimaryColor());
        ((TextView) button.findViewById(R.id.txtButtonTitle)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) button.findViewById(R.id.txtButtonTitle)).setText(application.getLocalizedString("battery_management_settings_button"));
        // The listener is set on the inner lytButton, not on the card itself, so only that child
        // area reacts to taps.
        button.findViewById(R.id.lytButton).setOnClickListener(settingsClickListener);
        return rootView;
    }
    public View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The sheet is dismissed before the settings screen opens, so it is gone when the user
            // comes back.
            dismiss();
            Intent intent = new Intent();
            // Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS exists from API 23 and opens
            // the app list, not a per-app prompt.
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            startActivity(intent);

        }
    };
    public View.OnClickListener notNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}

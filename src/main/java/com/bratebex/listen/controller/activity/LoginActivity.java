package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import app.launch.MainPlaybarActivity;

import uk.co.freeradio.R;

/**
 * First login step: asks for the e-mail address, then hands it on to the password step (or to
 * account set-up) with the extras this screen was started with, so their result goes back to
 * whoever asked for the login. Skipping is offered unless the app makes login mandatory.
 */
public class LoginActivity extends MainPlaybarActivity {

    public EditText emailEdit;
    public TextView warningText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final ListenMainApplication listenApp = (ListenMainApplication) MainApplication.instance;
        emailEdit = (EditText) findViewById(R.id.edtEmail);
        warningText = (TextView) findViewById(R.id.txtWarning);
        ((TextView) findViewById(R.id.txtTitle)).setText(listenApp.getLocalizedString("login_title"));
        String info = getIntent().getStringExtra("incentiveText");
        info = info != null ? info : getIntent().getStringExtra("alexaReasonText");
        ((TextView) findViewById(R.id.txtInfo1)).setText(info != null ? info : listenApp.getLocalizedString("login_info1"));
        emailEdit.setHint(listenApp.getLocalizedString("login_email_hint"));
        emailEdit.setContentDescription(listenApp.getLocalizedString("access_login_email_edit"));
        ((Button) findViewById(R.id.btnNext)).setText(listenApp.getLocalizedString("login_next_button"));
        ((Button) findViewById(R.id.btnCreateAccount)).setText(listenApp.getLocalizedString("account_setup_header"));
        Button skipButton = (Button) findViewById(R.id.btnSkip);
        skipButton.setText(listenApp.getLocalizedString("login_skip_button"));
        skipButton.setVisibility(listenApp.isLoginMandatory() ? View.GONE : View.VISIBLE);
        setTitle(listenApp.getLocalizedString("access_login_page"));
    }

    /** The address typed in, or null (with the warning shown) when it is empty or not an address. */
    public String checkedEmail() {
        final ListenMainApplication listenApp = (ListenMainApplication) MainApplication.instance;
        String email = emailEdit.getText().toString().trim();
        if (email.length() == 0) {
            warningText.setText(listenApp.getLocalizedString("login_enter_email_empty_warning"));
            return null;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            warningText.setText(listenApp.getLocalizedString("login_enter_email_valid_warning"));
            return null;
        }
        warningText.setText("");
        return email;
    }

    public void onNextButtonListener(View view) {
        continueWith(LoginPasswordActivity.class);
    }

    public void onCreateAccountButtonListener(View view) {
        continueWith(AccountSetupActivity.class);
    }

    public void continueWith(Class<?> step) {
        String email = checkedEmail();
        if (email == null) {
            return;
        }
        Intent intent = new Intent(this, step);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.putExtra("email", email);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    public void onSkipButtonListener(View view) {
        // Started from the splash screen (no caller waiting for a result): go on into the app.
        if (getCallingActivity() == null && !getIntent().getBooleanExtra("fromSettings", false)) {
            final ListenMainApplication listenApp = (ListenMainApplication) MainApplication.instance;
            startActivity(new Intent(this, listenApp.getLaunchActivityClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}

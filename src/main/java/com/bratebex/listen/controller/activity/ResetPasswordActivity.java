package com.bratebex.listen.controller.activity;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import analytics2.ApiUrls;
import app.advert.Feed;
import app.launch.MainPlaybarActivity;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import uk.co.freeradio.R;

/**
 * Asks the app's server to send a password-reset mail to the given address (prefilled from the
 * "email" extra), then says so and closes; a refused or failed request leaves the screen open.
 */
public class ResetPasswordActivity extends MainPlaybarActivity {

    public EditText emailEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        final ListenMainApplication listenApp = (ListenMainApplication) MainApplication.instance;
        setTitle(listenApp.getLocalizedString("access_reset_password_page"));
        ((TextView) findViewById(R.id.txtTitle)).setText(listenApp.getLocalizedString("reset_password_header"));
        ((TextView) findViewById(R.id.txtInfo1)).setText(listenApp.getLocalizedString("reset_password_info"));
        emailEdit = (EditText) findViewById(R.id.edtEmail);
        emailEdit.setHint(listenApp.getLocalizedString("reset_password_hint"));
        emailEdit.setText(getIntent().getStringExtra("email"));
        ((Button) findViewById(R.id.btnResetPassword)).setText(listenApp.getLocalizedString("reset_password_button"));
    }

    public void onResetPasswordButtonListener(View view) {
        final ListenMainApplication listenApp = (ListenMainApplication) MainApplication.instance;
        final String email = emailEdit.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, listenApp.getLocalizedString("login_enter_email_valid_warning"), Toast.LENGTH_SHORT).show();
            return;
        }
        view.setEnabled(false);
        new Thread(() -> {
            boolean sent = sendReset(email);
            runOnUiThread(() -> {
                view.setEnabled(true);
                Toast.makeText(this, listenApp.getLocalizedString(sent ? "success_reset_password_info" : "api_login_error"), Toast.LENGTH_LONG).show();
                if (sent) {
                    finish();
                }
            });
        }).start();
    }

    /** POSTs the address to the reset endpoint; true when the server accepted it. */
    public static boolean sendReset(String email) {
        FormBody body = new FormBody.Builder()
                .add("udid", String.valueOf(ApiUrls.udid))
                .add("appid", String.valueOf(ApiUrls.appId))
                .add("email", email)
                .build();
        Request request = new Request.Builder().url(ApiUrls.baseUrl + "resetPassword/").post(body).build();
        try (Response response = Feed.getOkHttpClient().newCall(request).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Full-screen prompt asking the user to move to another app, filled from MigrationManager's item.
 * onCreate stops early unless the application is started. Otherwise it brands the screen and loads
 * the splash logo. When an item exists, it also shows the item's texts, icon and store button, and
 * a skip button only if skipping is allowed. The back key is swallowed, so the screen's own ways
 * out are opening the store link or skipping, which marks skipping in the manager and finishes
 * with RESULT_OK. A receiver for the clear-stack broadcast is registered at the end of onCreate
 * and removed in onDestroy.
 */
package com.bratebex.listen.controller.activity;


import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import analytics2.AnalyticsTracker;

import androidx.cardview.widget.CardView;

import app.launch.MainPlaybarActivity;

import com.bratebex.listen.model.migration.MigrationItem;
import com.bratebex.listen.model.migration.MigrationManager;


import uk.co.freeradio.R;

public class MigrationActivity extends MainPlaybarActivity {
    public static final int CLICK_SOURCE_NONE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // call the superclass
        super.onCreate(savedInstanceState);

        // set the content view
        setContentView(R.layout.activity_migration);

        // only set up the screen once the app is started
        if (application == null || !application.isStarted) {
            // This early return also skips registering the stack reset receiver further down.
            return;
        }

        // set background color
        findViewById(R.id.root).setBackgroundColor(app.getBrandColor());

        // set the title
        setTitle(app.getLocalizedString("access_migration_page"));

        // track the screen
        AnalyticsTracker.getInstance().trackScreen("/migration/");

        ((CardView) findViewById(R.id.btnMigrate)).setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_enabled));
        ((TextView)findViewById(R.id.txtButtonTitle)).setTextColor(app.getBrandColorTranslucent());

        final ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
        // If building the Glide request throws, the logo is cleared and setup carries on.
        try {
            Glide.with(activity)
                    .load(app.getSplashLogoUrl())
                    .apply(new RequestOptions())
                    .into(imgLogo);
        } catch (Exception e) {
            imgLogo.setImageBitmap(null);
        }

        // With a null item, the screen keeps only the background, logo, title and button colours,
        // and the store button gets no click listener.
        MigrationItem item = MigrationManager.getInstance().getMigrationItem();
        if (item != null) {
            // set title
            final TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
            txtTitle.setText(item.title);

            // set description
            final TextView txtDescription = (TextView) findViewById(R.id.txtDescription);
            txtDescription.setText(item.description);

            // The store button text is reused as the content description, so screen readers
            // announce the same label that is shown.
            findViewById(R.id.lytButton).setContentDescription(item.playStoreButtonText);

            final TextView txtHeadingTitle = (TextView) findViewById(R.id.txtHeadingTitle);
            // The heading is emptied whenever an item exists.
            txtHeadingTitle.setText(null);

            // set button label
            final TextView txtButtonTitle = (TextView) findViewById(R.id.txtButtonTitle);
            txtButtonTitle.setText(item.playStoreButtonText);
            // This overrides the translucent brand colour set earlier, so the button text keeps
            // that colour only when there is no item.
            txtButtonTitle.setTextColor(app.getPrimaryColor());

            final ImageView imgAppIcon = (ImageView) findViewById(R.id.imgAppIcon);
            try {
                Glide.with(activity)
                        .load(item.appIconUrl)
                        .apply(new RequestOptions())
                        .into(imgAppIcon);
            } catch (Exception e) {
                imgAppIcon.setImageBitmap(null);
            }

            final TextView txtAppName = (TextView) findViewById(R.id.txtAppName);
            txtAppName.setText(item.appName);

            final TextView txtAppPublisher = (TextView) findViewById(R.id.txtAppPublisher);
            txtAppPublisher.setText(item.appPublisher);

            // handles when user taps action button
            findViewById(R.id.lytButton).setOnClickListener(storeClickListener);

            final Button btnSkip = (Button) findViewById(R.id.btnSkip);
            // Skip visibility follows canSkip() at creation time; onSkipButtonListener checks it
            // again before acting.
            if (MigrationManager.getInstance().canSkip()) {
                btnSkip.setText(app.getLocalizedString("login_skip_button"));
                btnSkip.setVisibility(View.VISIBLE);
            } else {
                btnSkip.setVisibility(View.GONE);
            }
        }

        // add receiver for stack reset
        IntentFilter resetFilter = new IntentFilter();
        // This is the same action that the exit buttons of the no-data and no-internet screens
        // broadcast.
        resetFilter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");

        registerReceiver(stackResetReceiver, resetFilter);

        // return
        return;
    }

    /**
     * The unregister call is wrapped in a try because the early return in onCreate can leave the
     * receiver unregistered.
     */
    @Override
    public final void onDestroy() {
        // unregister stack reset receiver
        try { unregisterReceiver(stackResetReceiver); } catch (final Exception e) { }

        // call the superclass
        super.onDestroy();

        // return
        return;
    }

    @Override
    public final void onPause() {
        // call the superclass
        super.onPause();

        // return
        return;
    }

    @Override
    public final void onResume() {

        // call the superclass
        super.onResume();

        // return
        return;
    }

    /**
     * Returning true for the back key consumes it, so back never closes this screen; every other
     * key goes to the superclass.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // block back navigation
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every menu item, including home, is reported as handled without calling the superclass, so
     * selecting one has no further effect.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return true;
    }

    public View.OnClickListener storeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // The label records whether the user could have skipped: migration_skip when canSkip()
            // is true, migration_on otherwise.
            AnalyticsTracker.getInstance().logEvent("migration", "migration_store_click", MigrationManager.getInstance().canSkip()?"migration_skip":"migration_on", 0L);

            // The URL is read from the manager at click time and opened with ACTION_VIEW, so the
            // system picks the handler. This activity is not finished here.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MigrationManager.getInstance().getMigrationUrl()));
            startActivity(intent);
        }
    };

    public void onSkipButtonListener(View view) {
        // The method does nothing when skipping is not allowed, even if it is called while the
        // button is hidden.
        if (MigrationManager.getInstance().canSkip()) {
            AnalyticsTracker.getInstance().logEvent("migration", "migration_skip_prompt", "", 0L);

            // The flag is set before setResult and finish, so it is already in place when the
            // result is delivered.
            MigrationManager.getInstance().setSkipping(true);

            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public final void tint() {
        // disable tinting progress bars while we're in migration screen
    }
}

/*
 * Promotional screen for another app, filled from MigrationPromoManager's item. onCreate sets up a
 * toolbar with an up arrow. When an item exists, it loads the hero and logo images, hiding each
 * container whose URL fails the check, sets the texts, and wires a promo button and a cancel
 * button. The promo button closes this screen and opens the promo page in BrowserActivity; cancel
 * only closes it. Each destroy logs promo_dismissed, whichever way the screen was closed.
 */
package com.bratebex.listen.controller.activity;


import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import analytics2.AnalyticsTracker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.launch.MainPlaybarActivity;

import com.bratebex.listen.model.migration.MigrationPromoItem;
import com.bratebex.listen.model.migration.MigrationPromoManager;


import uk.co.freeradio.R;

public class MigrationPromoActivity extends MainPlaybarActivity {
    public static final int NO_RESULT_CODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // call the superclass
        super.onCreate(savedInstanceState);

        // set the content view
        setContentView(R.layout.activity_migration_promo);

        // setup the toolbar
        final Toolbar toolbar = findViewById(R.id.tlbMain);
        // setSupportActionBar comes first so that getSupportActionBar returns the bar backed by
        // this toolbar.
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The up arrow is shown while the title text is hidden.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        MigrationPromoItem item = MigrationPromoManager.getInstance().getItem();
        // Without an item, the layout is left as inflated, with no texts set and no listener on
        // either button.
        if (item != null) {
            // A null URL, or one not starting with "http", hides the whole hero container instead
            // of loading; https URLs pass because they start with http.
            if (item.heroImageUrl!=null && item.heroImageUrl.startsWith("http")) {
                ImageView imgHero = (ImageView) findViewById(R.id.imgHero);
                try {
                    Glide.with(activity)
                            .load(item.heroImageUrl)
                            .apply(new RequestOptions())
                            .into(imgHero);
                } catch (Exception e) {
                    imgHero.setImageBitmap(null);
                }
            } else {
                findViewById(R.id.lytHeroBackground).setVisibility(View.GONE);
            }

            // The same rule applies to the logo: without a usable URL its background layout is
            // hidden.
            if (item.imageUrl!=null && item.imageUrl.startsWith("http")) {
                final ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
                try {
                    Glide.with(activity)
                            .load(item.imageUrl)
                            .apply(new RequestOptions())
                            .into(imgLogo);
                } catch (Exception e) {
                    imgLogo.setImageBitmap(null);
                }
            } else {
                findViewById(R.id.lytLogoBackground).setVisibility(View.GONE);
            }

            // set title
            final TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
            txtTitle.setText(item.title);

            // set description
            final TextView txtDescription = (TextView) findViewById(R.id.txtDescription);
            txtDescription.setText(item.description);

            CardView promoButton = (CardView) findViewById(R.id.btnPromo);

            // The card takes the primary colour, and its title text is set to white from
            // resources.
            promoButton.setCardBackgroundColor(app.getPrimaryColor());
            ((TextView)promoButton.findViewById(R.id.txtButtonTitle)).setTextColor(getResources().getColor(R.color.white));

            // set button label
            final TextView txtButtonTitle = (TextView) promoButton.findViewById(R.id.txtButtonTitle);
            txtButtonTitle.setText(item.promoButtonText);

            // handles when user taps action button
            promoButton.findViewById(R.id.lytButton).setOnClickListener(promoClickListener);

            // The cancel button is looked up on the activity, while the button title and lytButton
            // are looked up inside the promo card.
            TextView cancelButton = (TextView)findViewById(R.id.btnCancel);
            cancelButton.setText(item.cancelButtonText);
            cancelButton.setOnClickListener(cancelClickListener);
            cancelButton.setVisibility(View.VISIBLE);
        }

        // return
        return;
    }

    /**
     * The event is logged on every destroy, so closing by cancel, by the promo button or by back
     * is counted alike. It is logged before super.onDestroy().
     */
    @Override
    public final void onDestroy() {
        // log the dismissal
        AnalyticsTracker.getInstance().logEvent("migration", "promo_dismissed", "", 0L);

        super.onDestroy();

        // return
        return;
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        // call super
        super.onNewIntent(intent);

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

    public View.OnClickListener promoClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // The item is read again at click time; if the manager no longer has one, the tap does
            // nothing.
            MigrationPromoItem item = MigrationPromoManager.getInstance().getItem();
            if (item != null) {
                AnalyticsTracker.getInstance().logEvent("migration", "promo_webpage_click", "", 0L);
                // finish() only schedules this activity to close, so the lines below still run and
                // start the browser screen.
                finish();

                final Intent intent = new Intent(activity, BrowserActivity.class);
                // The browser gets the promo URL and the item title, with controls off and app
                // tinting on.
                intent.putExtra("url", item.promoUrl);
                intent.putExtra("showControls", false);
                intent.putExtra("title", item.title);
                intent.putExtra("appTint", true);

                // open the promo page in the browser activity
                startActivity(intent);
            }
        }
    };

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Closing here also triggers the promo_dismissed log in onDestroy.
            finish();
        }
    };
}

/* Stand-in for the Cast framework's IntroductoryOverlay (play-services-cast-framework), which is not served here. */
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A one-off hint laid over the screen that points the user at the cast button. A tap removes it;
 * with setSingleTime() it is shown once per install.
 */
public class IntroductoryOverlay {

    private static final String SHOWN_KEY = "googlecast-introOverlayShown";

    private final Activity activity;
    private final String titleText;
    private final int overlayColor;
    private final boolean singleTime;
    private FrameLayout overlay;

    private IntroductoryOverlay(Builder builder) {
        activity = builder.activity;
        titleText = builder.titleText;
        overlayColor = builder.overlayColor;
        singleTime = builder.singleTime;
    }

    public void show() {
        if (overlay != null || activity == null) {
            return;
        }
        if (singleTime && PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(SHOWN_KEY, false)) {
            return;
        }
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(overlayColor);
        TextView text = new TextView(activity);
        text.setText(titleText);
        text.setTextColor(0xFFFFFFFF);
        text.setGravity(Gravity.CENTER);
        overlay.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        overlay.setOnClickListener(v -> remove());
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay);
        if (singleTime) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(SHOWN_KEY, true).apply();
        }
    }

    public void remove() {
        if (overlay != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = null;
        }
    }

    public static class Builder {
        private final Activity activity;
        private String titleText;
        private int overlayColor;
        private boolean singleTime;

        public Builder(Activity activity, MenuItem menuItem) {
            this.activity = activity;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setOverlayColor(int color) {
            this.overlayColor = color;
            return this;
        }

        public Builder setSingleTime() {
            this.singleTime = true;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(this);
        }
    }
}

package com.bratebex.listen.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.EventFeed;
import com.renvolia.framework.controller.MainApplication;

import java.util.Observable;

import app.launch.ActionRunnable;
import app.launch.StatusBarActivity;

import uk.co.freeradio.R;

/**
 * Full-screen companion of an in-stream advert: loads the advert's page from the "url" extra
 * (an instream feed) and closes itself when the advert's "durationMilliseconds" are over, or
 * when the close button is pressed.
 */
public class InStreamActivity extends StatusBarActivity {

    /** Closes the screen: the timer's target, and the close button's listener. */
    public static final class AdTimeoutListener implements View.OnClickListener {
        public final InStreamActivity activity;

        public AdTimeoutListener(InStreamActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            new ActionRunnable(this, 0).run();
        }
    }

    public Runnable sleepTimerRunnable;
    public EventFeed eventFeed;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instream);

        final ListenMainApplication listenApp = (ListenMainApplication) MainApplication.instance;
        setTitle(listenApp.getLocalizedString("access_instream_page"));
        webView = (WebView) findViewById(R.id.webInStream);
        Button closeButton = (Button) findViewById(R.id.btnClose);
        closeButton.setText(listenApp.getLocalizedString("instream_close_message"));
        AdTimeoutListener timeoutListener = new AdTimeoutListener(this);
        closeButton.setOnClickListener(timeoutListener);

        sleepTimerRunnable = new ActionRunnable(timeoutListener, 0);
        handler.postDelayed(sleepTimerRunnable, getIntent().getIntExtra("durationMilliseconds", 0));

        String url = getIntent().getStringExtra("url");
        if (url != null) {
            eventFeed = new EventFeed();
            eventFeed.addObserver(this);
            eventFeed.setUpdateInterval(-1);
            eventFeed.setUrl(url);
            eventFeed.startFeed();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == eventFeed) {
            if (data instanceof String) {
                final String html = (String) data;
                runOnUiThread(() -> webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null));
            }
        } else {
            super.update(observable, data);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(sleepTimerRunnable);
        if (eventFeed != null) {
            eventFeed.deleteObserver(this);
            eventFeed.stopFeed();
        }
        super.onDestroy();
    }
}

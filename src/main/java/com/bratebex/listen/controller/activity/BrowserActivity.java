package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.launch.StatusBarActivity;

import uk.co.freeradio.R;

/**
 * Shows a web page inside the app: extras "url", "title", "headerColor" (action bar colour) and
 * "showControls" (the menu that opens the page in the browser).
 */
public class BrowserActivity extends StatusBarActivity {

    public WebView webView;
    public String url;
    public boolean showControls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        url = getIntent().getStringExtra("url");
        showControls = getIntent().getBooleanExtra("showControls", true);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (getIntent().hasExtra("headerColor")) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getIntent().getIntExtra("headerColor", 0)));
            }
        }
        webView = (WebView) findViewById(R.id.webBrowser);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (showControls) {
            getMenuInflater().inflate(R.menu.browser_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.menOpenExternal && url != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

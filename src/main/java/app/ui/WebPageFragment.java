package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratebex.listen.controller.activity.MainActivity;

import uk.co.freeradio.R;

/**
 * A web page shown inside the main screen. The page on screen is kept in externalUrl, which the
 * main screen's "open in browser" menu item opens.
 */
public class WebPageFragment extends BaseFragment {

    public static String externalUrl;

    public String url;
    public String title;
    // Colour of the page behind the web content; 0 keeps the default.
    public int color;

    public WebView webView;

    public static WebPageFragment newInstance() {
        WebPageFragment fragment = new WebPageFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_web_page, container, false);
        if (color != 0) {
            fragmentView.setBackgroundColor(color);
        }
        webView = (WebView) fragmentView.findViewById(R.id.webPage);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        externalUrl = url;
        if (title != null && activityListener instanceof MainActivity) {
            setToolbarTitle(title);
        }
    }
}

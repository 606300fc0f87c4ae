package app.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * Tells the listener how an ad page loads: start, shown, failed, link clicked, render process lost.
 * The listener is held weakly so the client does not keep its view alive.
 */
public final class WebClient extends WebViewClient {
    public WeakReference<WebClientListener> listener;

    public interface WebClientListener {
        void onLoadStarted();

        void onRenderProcessGone(boolean didCrash);

        void onDisplayed();

        void onContentFailedToLoad(Integer errorCode, String description);

        void onClickThrough(Uri uri);
    }

    private WebClientListener listener() {
        return listener == null ? null : listener.get();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        WebClientListener l = listener();
        if (l != null) l.onLoadStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        WebClientListener l = listener();
        if (l != null) l.onDisplayed();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        WebClientListener l = listener();
        // only a failed page counts; a failed image or script inside it does not
        if (l != null && request.isForMainFrame()) {
            l.onContentFailedToLoad(error.getErrorCode(), String.valueOf(error.getDescription()));
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // a link followed inside the ad is a click-through: the listener opens it, not this view
        WebClientListener l = listener();
        if (l != null) l.onClickThrough(request.getUrl());
        return true;
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        WebClientListener l = listener();
        if (l != null) l.onRenderProcessGone(detail.didCrash());
        return true;
    }
}

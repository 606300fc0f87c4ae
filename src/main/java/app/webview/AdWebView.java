package app.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.media.b_2;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import in.StringUtils;

import kotlin.text.a_2;

import util.CollectionUtils;

import xk.e_2;

@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public final class AdWebView extends WebView {

    @Override
    public final void loadDataWithBaseURL(String baseUrl, String webViewContent, String mimeType, String encoding, String historyUrl) {
        e_2.g("data", webViewContent);
        StringBuilder localStringBuilder = new StringBuilder();
        String contentWithoutHead = webViewContent;
        int startHead = a_2.Z(webViewContent, "<head>", 0, false, 6);
        // indexOf returns -1 when "</head>" is absent, so adding 7 turns a miss into 6 and this
        // check never sees -1 for the end tag. The endHead > startHead test is what rejects that
        // case.
        int endHead = a_2.Z(webViewContent, "</head>", 0, false, 6) + 7;
        // The head is cut out only when both tags were found in order. Otherwise the content
        // passes through with its head in place.
        if (startHead != -1 && endHead != -1 && endHead > startHead) {
            // drop the <head> section from the content
            contentWithoutHead = webViewContent.substring(0, startHead) + webViewContent.substring(endHead);
        }
        // Content without an "<html>" tag is wrapped in a full document. The head slice is placed
        // first, then a body, so the head ends up before the body.
        if (!a_2.R(webViewContent, "<html>", false)) {
            localStringBuilder.append("<html>");
            localStringBuilder.append(CollectionUtils.f(startHead, endHead, webViewContent));
            // A body with zero padding, zero margin and centred text is added only when the
            // content has none of its own.
            localStringBuilder.append(!a_2.R(contentWithoutHead, "<body>", false) ? b_2.a("<body style='padding:0;margin:0;text-align:center'>", contentWithoutHead, "</body>") : contentWithoutHead);
            localStringBuilder.append("</html>");
        }else{
            // When "<html>" is already present, the extracted head is re-inserted straight after
            // that tag, because it was cut from contentWithoutHead above.
            webViewContent = StringUtils.N(contentWithoutHead,"<html>", "<html>" + CollectionUtils.f(startHead, endHead, webViewContent));
            localStringBuilder.append(webViewContent);
        }
        String htmlContent = localStringBuilder.toString();
        e_2.f("htmlBuilder.toString()", htmlContent);

        // The rebuilt document is passed to WebView with the caller's base URL, MIME type,
        // encoding and history URL unchanged.
        super.loadDataWithBaseURL(baseUrl, htmlContent, mimeType, encoding, historyUrl);
    }

    @Override
    public final void loadUrl(String url) {
        e_2.g("url", url);
        // The URL is HTML-encoded because it sits inside a quoted src attribute; a raw quote in it
        // would end the attribute.
        String body ="<body style=\"margin: 0; padding: 0\"><img src=\"" + TextUtils.htmlEncode(url) + "\"></body>";
        System.out.println("url = " + url);
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>");
        // The image is absolutely positioned to fill the view, and object-fit contain keeps its
        // aspect ratio inside that box.
        localStringBuilder.append("<style>img{position: absolute; top: 0; left: 0; width: 100%; height: 100%; object-fit: contain;}</style>");
        localStringBuilder.append("</head>");
        localStringBuilder.append(body);
        localStringBuilder.append("</html>");
        String htmlContent = localStringBuilder.toString();
        e_2.f("localStringBuilder.toString()", htmlContent);
        super.loadDataWithBaseURL(url, htmlContent, "text/html; charset=UTF-8;", null, null);
    }

    // Configures a script-enabled, non-scrolling view with no file access, DOM storage on, wide
    // viewport and overview mode. Each settings value is checked before use.
    public AdWebView(Context context, WebClient webViewClient) {
        super(context);
        e_2.g("context", context);
        setWebViewClient(webViewClient);
        WebSettings webSettings = getSettings();
        e_2.f("settings", webSettings);
        webSettings.setJavaScriptEnabled(true);
        WebSettings webSettings2 = getSettings();
        e_2.f("settings", webSettings2);
        webSettings2.setAllowFileAccess(false);
        setWebChromeClient(new WebChromeClient());
        WebSettings webSettings3 = getSettings();
        e_2.f("settings", webSettings3);
        webSettings3.setDomStorageEnabled(true);
        WebSettings webSettings4 = getSettings();
        e_2.f("settings", webSettings4);
        webSettings4.setDefaultTextEncodingName("UTF-8");
        setPadding(0, 0, 0, 0);
        // An initial scale of 1 together with overview mode and a wide viewport makes the page fit
        // the view width.
        setInitialScale(1);
        WebSettings webSettings5 = getSettings();
        e_2.f("settings", webSettings5);
        webSettings5.setLoadWithOverviewMode(true);
        WebSettings webSettings6 = getSettings();
        e_2.f("settings", webSettings6);
        webSettings6.setUseWideViewPort(true);
        getSettings().setAppCacheEnabled(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        WebSettings webSettings7 = getSettings();
        e_2.f("settings", webSettings7);
        webSettings7.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        WebSettings webSettings8 = getSettings();
        e_2.f("settings", webSettings8);
        // Mixed content mode 2 is MIXED_CONTENT_COMPATIBILITY_MODE, so some insecure subresources
        // may load on secure pages.
        webSettings8.setMixedContentMode(2);

        // Page scripts can call this bridge as window.HTMLOUT.
        addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
    }

    // Bridge exposed to JavaScript. Only methods annotated with @JavascriptInterface can be called
    // from the page.
    public final class HtmlBridge {
        @JavascriptInterface
        public final void processHTML(String html) {
            e_2.g("html", html);
        }
    }
}

/*
 * Wraps incoming markup, or a bare image URL, in a complete HTML document before handing it to the
 * platform WebView loader. loadDataWithBaseURL cuts any head section out of the content and
 * re-inserts it directly after the html tag. It adds an html wrapper and a zero-margin, centered
 * body where those tags are missing. loadUrl never navigates to the URL; it builds a page whose
 * only body element is an image of that URL, stretched to the view. The constructor enables
 * JavaScript and DOM storage, turns off file access, and registers a script bridge named HTMLOUT.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public final class AdWebView extends WebView {

    @Override
    public final void loadDataWithBaseURL(String baseUrl, String webViewContent, String mimeType, String encoding, String historyUrl) {
        // The content must be non-null; a null fails this check and throws before anything is
        // loaded.
        Intrinsics.checkNotNullParameter(webViewContent, "data");
        StringBuilder localStringBuilder = new StringBuilder();
        String contentWithoutHead = webViewContent;
        // Both searches are case-sensitive and find only the first occurrence, so a tag such as
        // <HEAD> or <head lang="x"> is not recognised.
        int startHead = StringsKt.indexOf(webViewContent, "<head>", 0, false);
        // 7 is the length of "</head>", so endHead points just past the closing tag and the cut
        // keeps the whole element.
        int endHead = StringsKt.indexOf(webViewContent, "</head>", 0, false) + 7;
        // Example: "<p>a</p><head><title>t</title></head><p>b</p>" leaves "<p>a</p><p>b</p>" as
        // the remaining content, and the cut-out head is placed back later.
        if (startHead != -1 && endHead != -1 && endHead > startHead) {
            // drop the <head> section from the content
            contentWithoutHead = webViewContent.substring(0, startHead) + webViewContent.substring(endHead);
        }
        // Without a literal <html>, a new document is assembled with the head first, then the
        // remaining content. Example: "<div>x</div>" becomes <html><body
        // style='padding:0;margin:0;text-align:center'><div>x</div></body></html>.
        if (!StringsKt.contains(webViewContent, "<html>", false)) {
            localStringBuilder.append("<html>");
            localStringBuilder.append(startHead != -1 && endHead > startHead ? webViewContent.substring(startHead, endHead) : "");
            localStringBuilder.append(!StringsKt.contains(contentWithoutHead, "<body>", false) ? "<body style='padding:0;margin:0;text-align:center'>" + contentWithoutHead + "</body>" : contentWithoutHead);
            localStringBuilder.append("</html>");
        }else{
            // With an existing <html>, the head is removed from its old place and inserted right
            // after each <html> tag in the remaining content.
            webViewContent = StringsKt.replace(contentWithoutHead,"<html>", "<html>" + (startHead != -1 && endHead > startHead ? webViewContent.substring(startHead, endHead) : ""), false);
            localStringBuilder.append(webViewContent);
        }
        String htmlContent = localStringBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(htmlContent, "htmlBuilder.toString()");

        // The rebuilt document is passed on with the caller's base URL, MIME type, encoding and
        // history URL unchanged.
        super.loadDataWithBaseURL(baseUrl, htmlContent, mimeType, encoding, historyUrl);
    }

    // Shows the URL as an image instead of navigating to it. The URL is HTML-escaped, so quotes
    // and ampersands become entities inside the src attribute. The page uses a device-width
    // viewport, and its CSS pins the image to the whole view with object-fit contain, which keeps
    // its aspect ratio.
    @Override
    public final void loadUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        String body ="<body style=\"margin: 0; padding: 0\"><img src=\"" + TextUtils.htmlEncode(url) + "\"></body>";
        System.out.println("url = " + url);
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>");
        localStringBuilder.append("<style>img{position: absolute; top: 0; left: 0; width: 100%; height: 100%; object-fit: contain;}</style>");
        localStringBuilder.append("</head>");
        localStringBuilder.append(body);
        localStringBuilder.append("</html>");
        String htmlContent = localStringBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(htmlContent, "localStringBuilder.toString()");
        // The URL itself serves as the base URL, so relative references in the page resolve
        // against it. The MIME string declares UTF-8.
        super.loadDataWithBaseURL(url, htmlContent, "text/html; charset=UTF-8;", null, null);
    }

    // Installs the caller's client for navigation callbacks and a default WebChromeClient. It then
    // sets up the view: JavaScript and DOM storage on, file access off, UTF-8 as the default text
    // encoding, and no padding or scrollbars.
    public AdWebView(Context context, WebClient webViewClient) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        setWebViewClient(webViewClient);
        WebSettings webSettings = getSettings();
        Intrinsics.checkNotNullExpressionValue(webSettings, "settings");
        webSettings.setJavaScriptEnabled(true);
        WebSettings webSettings2 = getSettings();
        Intrinsics.checkNotNullExpressionValue(webSettings2, "settings");
        webSettings2.setAllowFileAccess(false);
        setWebChromeClient(new WebChromeClient());
        WebSettings webSettings3 = getSettings();
        Intrinsics.checkNotNullExpressionValue(webSettings3, "settings");
        webSettings3.setDomStorageEnabled(true);
        WebSettings webSettings4 = getSettings();
        Intrinsics.checkNotNullExpressionValue(webSettings4, "settings");
        webSettings4.setDefaultTextEncodingName("UTF-8");
        setPadding(0, 0, 0, 0);
        // The page starts at the smallest initial zoom; together with overview mode and the wide
        // viewport set below, it is laid out to fit the view's width.
        setInitialScale(1);
        WebSettings webSettings5 = getSettings();
        Intrinsics.checkNotNullExpressionValue(webSettings5, "settings");
        webSettings5.setLoadWithOverviewMode(true);
        WebSettings webSettings6 = getSettings();
        Intrinsics.checkNotNullExpressionValue(webSettings6, "settings");
        webSettings6.setUseWideViewPort(true);
        getSettings().setAppCacheEnabled(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        WebSettings webSettings7 = getSettings();
        Intrinsics.checkNotNullExpressionValue(webSettings7, "settings");
        webSettings7.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        WebSettings webSettings8 = getSettings();
        Intrinsics.checkNotNullExpressionValue(webSettings8, "settings");
        // 2 is MIXED_CONTENT_COMPATIBILITY_MODE: a secure page may load some insecure
        // subresources, such as images, as the platform decides.
        webSettings8.setMixedContentMode(2);

        // Page scripts can call window.HTMLOUT.processHTML with a string; only methods marked
        // @JavascriptInterface are exposed to them.
        addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
    }

    // A non-static inner class, so each bridge object holds a reference to the AdWebView that
    // registered it.
    public final class HtmlBridge {
        @JavascriptInterface
        public final void processHTML(String html) {
            Intrinsics.checkNotNullParameter(html, "html");
        }
    }
}

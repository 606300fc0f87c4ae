package app.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdWebViewTest {
    private static final String BODY = "<body style='padding:0;margin:0;text-align:center'>";

    private static String load(AdWebView view, String data) {
        view.loadDataWithBaseURL(null, data, "text/html; charset=UTF-8;", null, null);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void companionMarkupIsMadeAWholeDocumentWithItsHeadFirst() {
        AdWebView view = new AdWebView(RuntimeEnvironment.getApplication(), new WebClient());
        // an iframe or snippet with no head and no html tag
        assertEquals("<html>" + BODY + "<iframe src='a'></iframe></body></html>", load(view, "<iframe src='a'></iframe>"));
        assertEquals("<html><head><title>t</title></head>" + BODY + "<img src='x'></body></html>",
                load(view, "<head><title>t</title></head><img src='x'>"));
        assertEquals("<html><head>h</head><body>b</body></html>", load(view, "<html><head>h</head><body>b</body></html>"));
        assertEquals("<html><p>x</p></html>", load(view, "<html><p>x</p></html>"));
    }

    @Test
    public void aUrlIsShownAsAnImageFillingTheView() {
        AdWebView view = new AdWebView(RuntimeEnvironment.getApplication(), new WebClient());
        view.loadUrl("https://ads.example/i.png?a=1&b=\"2\"");
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(view).getLastLoadDataWithBaseURL();
        assertEquals("https://ads.example/i.png?a=1&b=\"2\"", loaded.baseUrl);
        assertEquals(true, loaded.data.contains("<img src=\"https://ads.example/i.png?a=1&amp;b=&quot;2&quot;\"></body></html>"));
        assertEquals(true, view.getSettings().getJavaScriptEnabled());
    }
}

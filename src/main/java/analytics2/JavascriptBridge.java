/*
 * Exposes close handling to page JavaScript by forwarding closePanel to a stored CloseListener.
 */
package analytics2;

import android.webkit.JavascriptInterface;

public final class JavascriptBridge {

    public CloseListener closeListener;

    @JavascriptInterface
    public void closePanel() {
        // Throws NullPointerException if no listener has been set.
        closeListener.onClose();
    }

    @JavascriptInterface
    public void setOnCloseFullScreenListener(final CloseListener listener) {
        closeListener = listener;
    }
}

/*
 * A single callback that JavascriptBridge.closePanel invokes when a page asks to close.
 */
package analytics2;

public interface CloseListener {
    void onClose();
}

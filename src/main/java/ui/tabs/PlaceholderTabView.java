/*
 * Bare View built from a Context, with no drawing or behaviour of its own.
 */
package ui.tabs;

import android.content.Context;
import android.view.View;

public final class PlaceholderTabView extends View {

    public PlaceholderTabView(Context context) {
        super(context);
    }
}

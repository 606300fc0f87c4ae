/*
 * Handles a "view all" tap by calling the later-button handler of the current MainActivity
 * instance, and does nothing when no instance is set.
 */
package app.ui;

import android.view.View;

import com.bratebex.listen.controller.activity.MainActivity;
import com.google.android.gms.internal.ads.AppLog;

public final class ViewAllClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
	AppLog.debug("onViewAllButtonListener()");
	MainActivity act = MainActivity.instance;
	if (act != null)
	    act.onLaterButtonListener(null);
    }
}

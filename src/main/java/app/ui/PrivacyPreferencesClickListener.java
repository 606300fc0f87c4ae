/*
 * Click handler that logs a debug line and asks the SourcepointManager singleton to load its
 * privacy manager; it keeps no state of its own.
 */
package app.ui;

import android.view.View;

import com.bratebex.listen.model.SourcepointManager;
import com.google.android.gms.internal.ads.AppLog;

public final class PrivacyPreferencesClickListener implements View.OnClickListener
{
	@Override
	public void onClick(View view) 
	{
		AppLog.debug("onPrivacyPreferencesButtonListener()");
		
		SourcepointManager.getInstance().loadPrivacyManager();
	}
}

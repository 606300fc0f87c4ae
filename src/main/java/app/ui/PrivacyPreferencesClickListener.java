package app.ui;

import android.view.View;

import com.bratebex.listen.model.SourcepointManager;
import com.google.android.gms.internal.ads.bf_2;

public final class PrivacyPreferencesClickListener implements View.OnClickListener
{
	@Override
	public void onClick(View view) 
	{
		bf_2.f("onPrivacyPreferencesButtonListener()");
		
		// Opens the privacy manager from the SourcepointManager singleton.
		SourcepointManager.getInstance().loadPrivacyManager();
	}
}

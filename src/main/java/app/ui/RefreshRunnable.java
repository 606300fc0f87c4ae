package app.ui;

public final class RefreshRunnable implements Runnable 
{
	public final SettingsFragment owner;

	public RefreshRunnable (SettingsFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void run() 
	{
		// Clears the Amazon status state first, then redraws the Alexa link button.
		owner.showAmazonStatus(false, true);
		owner.updateAlexaLinkButton();
	}
}

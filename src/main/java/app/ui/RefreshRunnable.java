/*
 * Calls the owner's showAmazonStatus with false then true, and then refreshes its Alexa link
 * button.
 */
package app.ui;

public final class RefreshRunnable implements Runnable 
{
	public final MainScreenController owner;

	public RefreshRunnable (MainScreenController owner)
	{
		this.owner = owner;
	}

	@Override
	public void run() 
	{
		owner.showAmazonStatus(false, true);
		owner.updateAlexaLinkButton();
	}
}

/*
 * Runnable that reports a failed Alexa account link: it calls the owner's showAmazonStatus with
 * both flags false, then shows a dialog that cannot be cancelled, carrying the localized failure
 * message and request code 5.
 */
package app.ui;

import dialog.AlexaLinkFailureDialog;

public final class AlexaLinkFailureRunnable implements Runnable
{
	public final MainScreenController owner;

	public AlexaLinkFailureRunnable (MainScreenController owner)
	{
		this.owner = owner;
	}

	@Override
	public void run() 
	{
		owner.showAmazonStatus(false, false);
		
		AlexaLinkFailureDialog dialog = new AlexaLinkFailureDialog();
		dialog.message = owner.application.getLocalizedString("alexa_account_linking_failed");
		dialog.subtitle = "";
		dialog.cancelable = false;
		dialog.requestCode = 5;
		
		dialog.show(owner.getParentFragmentManager(), "AlexLinkFailureDialog");
	}
}

/*
 * A blocking, indeterminate progress dialog showing loadingMessage, which must be set before the
 * dialog is created. Both the fragment and the inner ProgressDialog are non-cancelable, and the
 * key listener consumes Back, so only a dismiss call from code closes it.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

public class LoadingDialog extends DialogFragment {
	public static final int CODE = 0;

	public ProgressDialog progressDialog;
	public String loadingMessage = "Loading...";

	public LoadingDialog() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setMessage(loadingMessage);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		setCancelable(false);

		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes Back; every other key is passed on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		};
		progressDialog.setOnKeyListener(keyListener);

		return progressDialog;
	}
}

/*
 * Supplies a media-route controller dialog fragment whose dialog is built with the app's
 * CastControllerDialogTheme style.
 */
package analytics2;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;

import uk.co.freeradio.R;

public class CastControllerDialog extends MediaRouteControllerDialogFragment {

    @Override
    public final MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        // The fragment calls this when it creates its dialog, so each call builds a new themed
        // controller dialog.
        return new MediaRouteControllerDialog(context, R.style.CastControllerDialogTheme);
    }
}

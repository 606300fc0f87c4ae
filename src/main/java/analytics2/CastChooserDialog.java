/*
 * Supplies a media-route chooser dialog fragment whose dialog is built with the app's
 * CastChooserDialogTheme style.
 */
package analytics2;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;

import uk.co.freeradio.R;

public class CastChooserDialog extends MediaRouteChooserDialogFragment {

    @Override
    public final MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        // The fragment calls this when it creates its dialog, so each call builds a new themed
        // dialog.
        return new MediaRouteChooserDialog(context, R.style.CastChooserDialogTheme);
    }
}

package analytics2;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;

import uk.co.freeradio.R;

/**
 * Controller dialog fragment that applies the app's cast controller theme.
 */
public class CastControllerDialog extends MediaRouteControllerDialogFragment {

    @Override
    public final MediaRouteControllerDialog q0(Context context) {
        return new MediaRouteControllerDialog(context, R.style.CastControllerDialogTheme);
    }
}

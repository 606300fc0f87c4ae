/*
 * Media-route dialog factory that hands the media router the themed chooser and controller
 * fragments from this package, so both cast dialogs take the app's styles.
 */
package analytics2;

import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

public final class CastDialogFactory extends MediaRouteDialogFactory {

    @Override
    public final MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        // Each call returns a new fragment, never a shared one.
        return new CastChooserDialog();
    }

    @Override
    public final MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new CastControllerDialog();
    }
}

/*
 * Dialog button handler that asks the system for fine location permission, whichever button was
 * pressed.
 */
package app.launch;

import android.Manifest;
import android.content.DialogInterface;

public final class LocationPermissionListener implements DialogInterface.OnClickListener {

    public final MainPlaybarActivity activity;
    public final int requestCode;

    public LocationPermissionListener(MainPlaybarActivity activity) {
        this.activity = activity;
        // The permission result comes back to the activity's callback tagged with this code, 1241.
        requestCode = 1241;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }
}

/*
 * Maps a media route's volume onto a fixed 0–10 scale, where one step is volumeMax/10 route units.
 * Each request is forwarded to the route, and the provider's current level is updated to match.
 */
package util;

/**
 * Handles the volume route control
 */
public final class VolumeRouteController extends androidx.media.VolumeProviderCompat {
    public androidx.mediarouter.media.MediaRouter.RouteInfo controller;
    public int stepSize;

    public VolumeRouteController(androidx.mediarouter.media.MediaRouter.RouteInfo controller) {
        // Control type 2 is absolute volume, with a maximum of 10 and a starting level of 0.
        super(2, 10, 0, null);
        stepSize = controller.getVolumeMax() / 10;
        // Example: volumeMax 100 gives a stepSize of 10, and route volume 57 gives level 5. When
        // volumeMax is below 10, stepSize is 0 and the level stays 0.
        if (stepSize > 0) setCurrentVolume(Math.min(10, controller.getVolume() / stepSize));
        this.controller = controller;
    }

    @Override
    public void onSetVolumeTo(int delta) {
        // delta here is the target level on the 0–10 scale, not an offset.
        controller.requestSetVolume(stepSize * delta);
        setCurrentVolume(delta);
    }

    @Override
    public void onAdjustVolume(int delta) {
        // Relative adjustment: adds delta to the current level.
        int volume = getCurrentVolume() + delta;
        controller.requestSetVolume(stepSize * volume);
        setCurrentVolume(volume);
    }
}

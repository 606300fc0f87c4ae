package util;

/**
 * Handles the volume route control
 */
public final class VolumeRouteController extends q2.f_2 {
    /**
     * Maps a ten-step volume control onto the route's volume range.
     */
    public androidx.mediarouter.media.i_2.h_2 controller;
    public int stepSize;

    public VolumeRouteController(androidx.mediarouter.media.i_2.h_2 controller) {
        super(2, 10, 0, null);
        // stepSize is the route max divided by 10 with integer division, so max 15 gives 1 and the
        // top level reaches only 10.
        stepSize = controller.p / 10;
        this.controller = controller;
    }

    @Override
    public void c(int delta) {
        // delta is used here as an absolute level.
        controller.l(stepSize * delta);
        d(delta);
    }

    @Override
    public void b(int delta) {
        // Relative adjustment: adds delta to the current level d.
        int volume = d + delta;
        controller.l(stepSize * volume);
        d(volume);
    }
}

/*
 * Growable list of position markers.
 */
package app.player.media;

import java.util.ArrayList;

public final class PositionMarkerList {

    public ArrayList<PositionMarker> markers;

    public PositionMarkerList() {
        markers = new ArrayList<>();
    }

    public final void addMarker(final int position, final int index, final String type) {
        // Appends in call order with no sorting or duplicate check, using type as the marker's
        // label.
        markers.add(new PositionMarker(position, type));
    }
}

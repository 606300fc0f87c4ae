/*
 * Mutable holder pairing a playback position with a text label.
 */
package app.player.media;

public final class PositionMarker {

    public String label;

    public int position;

    public PositionMarker(int position, String label) {
        this.label = label;
        this.position = position;
    }
}

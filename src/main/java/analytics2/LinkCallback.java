/*
 * Marker interface; AlexaAccountLinker casts its listener to MainScreenController.
 */
package analytics2;

public interface LinkCallback {
}

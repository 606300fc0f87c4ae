/*
 * Declares an empty interface with no methods, constants or type parameters.
 */
package app.common;

public interface Marker {

}

/*
 * Holds a single string value in a public field.
 */
package playout;

public final class StreamHeader {

	public String value;
	
}

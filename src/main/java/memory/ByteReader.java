/*
 * Reads one byte at a given long offset of a source.
 */
package memory;

public interface ByteReader {
    byte readByte(long offset);
}

/*
 * A Memory whose contents can also be returned as a byte array.
 */
package memory;

public interface ByteArrayMemory extends Memory {
    byte[] toByteArray();
}

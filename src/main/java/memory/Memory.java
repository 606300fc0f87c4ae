/*
 * Random-access store addressed by long offsets, with typed reads and writes, bulk byte transfers
 * to and from arrays, range clearing, and copying into another Memory.
 */
package memory;

public interface Memory extends ByteReader {
    @Override
    byte readByte(long offset);

    void clearRange(long offset, long length);

    double readDouble(long offset);

    float readFloat(long offset);

    void copyTo(Memory memory, long sourceOffset, long targetOffset, long length);

    short readShort(long offset);

    void writeByte(long offset, byte value);

    long readLong(long offset);

    void writeLong(long offset, long value);

    void readBytes(long offset, byte[] buffer, int bufferOffset, int length);

    char readChar(long offset);

    long length();

    int readInt(long offset);

    void writeShort(long offset, short value);

    /**
     * Unlike the other writers, takes the value first and the offset second.
     */
    void writeInt(int value, long offset);

    void writeBytes(long offset, byte[] buffer, int bufferOffset, int length);
}

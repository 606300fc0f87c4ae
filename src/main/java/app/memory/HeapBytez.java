/*
 * Reads and writes primitive values directly inside a heap byte array through sun.misc.Unsafe.
 * Each value is addressed as the array's base offset plus a byte index. The static offsets from
 * FSTUtil are the base offsets of the primitive array types, and the bulk put methods use them to
 * copy a whole primitive array into the byte array with one Unsafe.copyMemory call. copyTo does a
 * block copy when the target is another HeapBytez or a MallocBytez, and otherwise falls back to
 * byte-by-byte writes. Multi-byte values use native byte order, as Unsafe does.
 */
package app.memory;

import org.nustaq.serialization.util.FSTUtil;

import sun.misc.Unsafe;

import memory.ByteArrayMemory;

import memory.Memory;

import org.nustaq.offheap.bytez.malloc.MallocBytez;

public final class HeapBytez implements ByteArrayMemory {
    /**
     * Shared Unsafe instance used by every access below. Callers must keep index plus value size
     * within length.
     */
    public static Unsafe unsafe = FSTUtil.getUnsafe();
    /**
     * Byte-array base offset: adding a byte index to it gives the Unsafe address of that element
     * of data.
     */
    public static long baseOffset = FSTUtil.bufoff;
    public static long shortOffset = FSTUtil.choff;
    public static long intOffset = FSTUtil.intoff;
    public static long longOffset = FSTUtil.longoff;
    public static long doubleOffset = FSTUtil.doubleoff;
    public static long floatOffset = FSTUtil.floatoff;
    /**
     * Backing array shared with the caller: the constructor keeps the passed array and toByteArray
     * and getData return it, so writes here show up there and the other way round.
     */
    public byte[] data;
    /**
     * Unsafe address of data[0], equal to baseOffset after construction; every method adds its
     * byte index to this.
     */
    public long offset;
    /**
     * Byte count, equal to the array length; hashCode and equals walk exactly this many bytes.
     */
    public long length;
    /**
     * Cached hash code, where 0 means not yet computed.
     */
    public int hash;

    /**
     * Wraps the whole array from index 0 to its end without copying it.
     */
    public HeapBytez(byte[] bytes) {
        long length = bytes.length - 0;
        this.data = bytes;
        this.offset = baseOffset + 0L;
        this.length = length;
    }

    @Override
    public long length() {
        return this.length;
    }

    @Override
    public void writeLong(long index, long value) {
        // Writes 8 bytes in native order; on a little-endian machine, value 1 at index 0 sets
        // data[0] to 1 and data[1..7] to 0.
        unsafe.putLong(this.data, this.offset + index, value);
    }

    @Override
    public void clearRange(long index, long length) {
        unsafe.setMemory(this.data, this.offset + index, length, (byte) 0);
    }

    @Override
    public byte[] toByteArray() {
        return this.data;
    }

    @Override
    public byte readByte(long index) {
        return unsafe.getByte(this.data, this.offset + index);
    }

    @Override
    public short readShort(long index) {
        return unsafe.getShort(this.data, this.offset + index);
    }

    @Override
    public int readInt(long index) {
        return unsafe.getInt(this.data, this.offset + index);
    }

    @Override
    public long readLong(long index) {
        return unsafe.getLong(this.data, this.offset + index);
    }

    @Override
    public float readFloat(long index) {
        return unsafe.getFloat(this.data, this.offset + index);
    }

    @Override
    public double readDouble(long index) {
        return unsafe.getDouble(this.data, this.offset + index);
    }

    @Override
    public char readChar(long index) {
        return unsafe.getChar(this.data, this.offset + index);
    }

    @Override
    public void writeByte(long index, byte b) {
        unsafe.putByte(this.data, this.offset + index, b);
    }

    @Override
    public void writeShort(long index, short value) {
        unsafe.putShort(this.data, this.offset + index, value);
    }

    /**
     * Takes the value before the index, unlike writeLong and writeShort.
     */
    @Override
    public void writeInt(int value, long index) {
        unsafe.putInt(this.data , this.offset + index, value);
    }

    @Override
    public void readBytes(long srcOffset, byte[] dest, int destOffset, int length) {
        // The destination address reuses this.offset as dest's base offset, which works because
        // offset equals the byte-array base offset.
        unsafe.copyMemory(this.data, srcOffset + this.offset, dest, this.offset + destOffset, length);
    }

    /**
     * Stores each boolean as one byte, 1 for true and 0 for false, reading ia from position 0.
     */
    public void putBooleans(long index, boolean[] ia, int length) {
        for (int i = 0; i < length; i++) {
            writeByte(i + index, (byte) (ia[i + 0] ? 1 : 0));
        }
    }

    @Override
    public void writeBytes(long index, byte[] bytes, int offset, int length) {
        unsafe.copyMemory(bytes, offset + this.offset, this.data, this.offset + index, length);
    }

    // Source offsets are the source array's base offset shifted by this memory's offset relative to the byte array base.
    public void putShorts(long index, short[] sa, int length) {
        // Copies length * 2 bytes from sa[0]; for example, length 3 fills index to index + 5. The
        // size is computed in int arithmetic.
        unsafe.copyMemory(sa, shortOffset + 0 + this.offset - baseOffset, this.data, this.offset + index, length * 2);
    }

    public void putInts(long index, int[] ia, int length) {
        unsafe.copyMemory(ia, intOffset + 0 + this.offset - baseOffset, this.data, this.offset + index, length * 4);
    }

    public void putLongs(long index, long[] la, int length) {
        // Uses 8 bytes per long, so length 4 copies 32 bytes.
        unsafe.copyMemory(la, longOffset + 0 + this.offset - baseOffset, this.data, this.offset + index, length * 8);
    }

    public void putFloats(long index, float[] fa, int length) {
        unsafe.copyMemory(fa, floatOffset + 0 + this.offset - baseOffset, this.data, this.offset + index, length * 4);
    }

    public void putChars(long index, char[] ca, int length) {
        // Chars use the short-array base offset and 2 bytes each.
        unsafe.copyMemory(ca, shortOffset + 0 + this.offset - baseOffset, this.data, this.offset + index, length * 2);
    }

    public void putDoubles(long index, double[] da, int length) {
        unsafe.copyMemory(da, doubleOffset + 0 + this.offset - baseOffset, this.data, this.offset + index, length * 8);
    }

    public void putChar(long index, char c) {
        unsafe.putChar(this.data, this.offset + index, c);
    }

    /**
     * Takes the value before the index, like writeInt and putFloat.
     */
    public void putDouble(double value, long index) {
        unsafe.putDouble(this.data , this.offset + index, value);
    }
    public void putFloat(float value, long index) {
        unsafe.putFloat(this.data , this.offset + index, value);
    }

    @Override
    public void copyTo(Memory memory, long offset, long index, long length) {
        // A zero length returns before any type test, so nothing is touched.
        if (length == 0) return;

        // offset is the destination position and index the source position, both in bytes.
        if (memory instanceof HeapBytez) {
            HeapBytez heapBytez = (HeapBytez) memory;
            // Heap to heap: one block copy between the two backing arrays, each addressed through
            // its own offset.
            unsafe.copyMemory(this.data, this.offset + index, heapBytez.data, heapBytez.offset + offset,
                    length);
        } else if (memory instanceof MallocBytez) {
            MallocBytez directMemory = (MallocBytez) memory;
            directMemory.getClass();
            // direct memory is addressed by its base address plus offset, without a base object
            unsafe.copyMemory(this.data, this.offset + index, null, directMemory.getBaseAdress() + offset, length);
        } else {
            // Any other Memory gets one readByte/writeByte pair per byte, so it works with any
            // implementation at linear cost.
            for (long i = 0; i < length; i++) {
                memory.writeByte(offset + i, readByte(index + i));
            }
        }
    }

    @Override
    public int hashCode() {
        // Computed once and cached. An empty array, or one whose hash comes out 0, is recomputed
        // on each call. Bytes are signed: {1, 2} gives 31*1 + 2 = 33, and a byte 0xFF adds -1.
        int h = hash;
        if (h == 0 && length > 0) {
            for (int i = 0; i < length; i++) {
                h = 31 * h + readByte(i);
            }
            hash = h;
        }
        return h;
    }
    @Override
    public boolean equals(Object obj) {
        // Equal only to another HeapBytez with the same length and bytes; offsets and array
        // identity are ignored.
        if (obj instanceof HeapBytez) {
            HeapBytez other = (HeapBytez) obj;
            if (other.length != length)
                return false;

            for (int i = 0; i < length; i++)
                if (readByte(i) != other.readByte(i))
                    return false;

            return true;
        }
        return false;
    }
    @Override
    public String toString() {
        // data prints as the array's identity string, not its contents.
        return "HeapBytez{" +
                "base=" + data +
                ", off=" + offset +
                ", len=" + length +
                '}';
    }

    public byte[] getData() {
        return data;
    }

    public long getOffset() {
        return offset;
    }
}

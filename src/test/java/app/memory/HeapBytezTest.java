package app.memory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class HeapBytezTest {

    @Test
    public void typedValuesReadBackAtTheirOffsetsWithoutTouchingNeighbours() {
        HeapBytez memory = new HeapBytez(new byte[32]);
        memory.writeLong(8, 0x0102030405060708L);
        memory.writeInt(-123456, 16L);
        memory.writeShort(20, (short) -2);
        memory.writeByte(22, (byte) 7);

        assertEquals(0x0102030405060708L, memory.readLong(8));
        assertEquals(-123456, memory.readInt(16));
        assertEquals((short) -2, memory.readShort(20));
        assertEquals(7, memory.readByte(22));
        assertEquals(0L, memory.readLong(0));
        assertEquals(0, memory.readByte(23));
        assertEquals(32L, memory.length());
    }

    @Test
    public void bytesMoveBetweenArraysAndMemoriesAtTheGivenOffsets() {
        byte[] data = new byte[16];
        HeapBytez memory = new HeapBytez(data);
        memory.writeBytes(4, new byte[] {9, 1, 2, 3, 9}, 1, 3);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 1, 2, 3, 0}, java.util.Arrays.copyOf(memory.toByteArray(), 8));
        assertSame(data, memory.toByteArray());

        byte[] out = new byte[6];
        memory.readBytes(4, out, 2, 3);
        assertArrayEquals(new byte[] {0, 0, 1, 2, 3, 0}, out);

        HeapBytez other = new HeapBytez(new byte[16]);
        memory.copyTo(other, 10, 4, 3);
        assertEquals(2, other.readByte(11));
        assertEquals(0, other.readByte(9));

        memory.clearRange(5, 1);
        assertArrayEquals(new byte[] {0, 1, 0, 3, 0}, java.util.Arrays.copyOfRange(data, 3, 8));
    }

    @Test
    public void equalityAndHashFollowTheContent() {
        HeapBytez a = new HeapBytez(new byte[] {1, 2});
        HeapBytez b = new HeapBytez(new byte[] {1, 2});
        assertEquals(a, b);
        assertEquals(33, a.hashCode());
        assertNotEquals(a, new HeapBytez(new byte[] {1, 3}));
        assertNotEquals(a, new HeapBytez(new byte[] {1, 2, 0}));
    }
}

/*
 * Holds a 32-bit integer constant-pool entry and lets it be printed, written with its tag, copied
 * into another pool, or compared by value.
 */
package app.constpool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

public final class IntegerConstant extends ConstantPoolEntry {
    public int value;

    public IntegerConstant(int v, int ni) {
        super(ni);
        value = v;
    }

    @Override
    public final int getTag() {
        return CONSTANT_Integer;
    }

    @Override
    public final int resolve(ConstantPool src, ConstantPool dst,
                      Map<Integer,Integer> ht) {
        // Integer constants refer to no other entries, so resolving just adds a copy at the target
        // pool's next index and returns the index that add gives back.
        return dst.add(new IntegerConstant(value, dst.nextIndex));
    }

    @Override
    public final void dump(PrintWriter pr) {
        pr.print("Integer ");
        pr.println(value);
    }

    @Override
    public final void write(DataOutputStream out) throws IOException {
        // Writes the tag byte followed by the value as four big-endian bytes.
        out.writeByte(CONSTANT_Integer);
        out.writeInt(value);
    }

    @Override
    public final boolean equals(Object o) {
        // Equal by value alone, which matches hashCode returning the value.
        return o instanceof IntegerConstant
            && ((IntegerConstant)o).value == value;
    }

    @Override
    public final int hashCode() { return value; }

    /**
     * Reads only the four value bytes, so the stream must already be past the tag byte.
     */
    public IntegerConstant(int ni, DataInputStream din) throws IOException {
        super(ni);
        value = din.readInt();
    }
}

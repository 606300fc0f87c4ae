/*
 * Models an invokedynamic constant-pool entry built from a bootstrap index and a name-and-type
 * index. It can be read from or written to a class-file stream, printed, compared, and copied into
 * another pool, and only the name-and-type index is resolved during the copy.
 */
package app.constpool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

public final class InvokeDynamicConstant extends ConstantPoolEntry {
    public int bootstrapIndex;
    public int nameAndTypeIndex;

    public InvokeDynamicConstant(int bi, int nti, int ni) {
        super(ni);
        bootstrapIndex = bi;
        nameAndTypeIndex = nti;
    }

    @Override
    public final int getTag() {
        return CONSTANT_InvokeDynamic;
    }

    @Override
    public final int resolve(ConstantPool src, ConstantPool dst,
                      Map<Integer,Integer> ht) {
        // The bootstrap index is carried over unchanged; only the name-and-type entry is copied
        // into dst.
        int bi = bootstrapIndex;
        ConstantPoolEntry info = src.getEntry(nameAndTypeIndex);
        // The referenced entry is resolved first, so its index in dst exists before the new entry
        // is added.
        int nti = info.resolve(src, dst, ht);
        return dst.add(new InvokeDynamicConstant(bi, nti, dst.nextIndex));
    }

    @Override
    public final void dump(PrintWriter pr) {
        pr.print("InvokeDynamic #");
        pr.print(bootstrapIndex);
        pr.print(", name&type #");
        pr.println(nameAndTypeIndex);
    }

    @Override
    public final void write(DataOutputStream out) throws IOException {
        out.writeByte(CONSTANT_InvokeDynamic);
        // Each index is written as an unsigned 16-bit value after the tag byte.
        out.writeShort(bootstrapIndex);
        out.writeShort(nameAndTypeIndex);
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof InvokeDynamicConstant) {
            InvokeDynamicConstant idc = (InvokeDynamicConstant)o;
            return idc.bootstrapIndex == bootstrapIndex
                && idc.nameAndTypeIndex == nameAndTypeIndex;
        } else
            return false;
    }

    @Override
    public final int hashCode() {
        // Puts the bootstrap index in the upper 16 bits and XORs in the other index; bi 2 and nti
        // 5 give 0x20005, that is 131077.
        return bootstrapIndex << 16 ^ nameAndTypeIndex;
    }

    public InvokeDynamicConstant(int ni, DataInputStream din) throws IOException{
        super(ni);
        // Each index reads as an unsigned short from 0 to 65535; the tag byte must already have
        // been consumed.
        bootstrapIndex = din.readUnsignedShort();
        nameAndTypeIndex = din.readUnsignedShort();
    }
}

/*
 * Represents an interface-method reference entry; the shared class and name-and-type handling
 * comes from MemberRefEntry, and this type supplies only its tag, kind name and copy step.
 */
package app.constpool;

import java.io.DataInputStream;
import java.io.IOException;

public final class InterfaceConstant extends MemberRefEntry {
    public InterfaceConstant(int ci, int nti, int ni) {
        super(ci, nti, ni);
    }

    @Override
    public final int getTag() { return CONSTANT_InterfaceRef; }
    @Override
    public final String getKindName() { return "Interface"; }

    @Override
    public final int resolve(int ci, int nti, ConstantPool dst) {
        return dst.add(new InterfaceConstant(ci, nti, dst.nextIndex));
    }

    public InterfaceConstant(int ni, DataInputStream din) throws IOException {
        super(ni, din);
    }
}

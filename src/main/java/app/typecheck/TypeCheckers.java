package app.typecheck;

import kotlin.reflect.jvm.internal.impl.types.checker.a_2;
import types.TypeNode;

public interface TypeCheckers {
    public static final a_2 subtypeChecker = defaultSubtypeChecker();

    /**
     * Touches the companion so the holder class is initialised before its default checker is read.
     */
    static a_2 defaultSubtypeChecker() {
        TypeCheckerHolder.COMPANION.getClass();
        return TypeCheckerHolder.Defaults.CHECKER;
    }

    public interface SubtypeCheck {
        boolean isSubtype(TypeNode typeNode, TypeNode typeNode2);
    }
}

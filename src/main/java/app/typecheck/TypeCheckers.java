/*
 * Holds one shared Kotlin-reflection subtype checker, taken from NewKotlinTypeChecker's default
 * when the interface is first initialized, and declares a SubtypeCheck callback that compares two
 * KotlinType values.
 */
package app.typecheck;

import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.types.checker.NewKotlinTypeChecker;
import kotlin.reflect.jvm.internal.impl.types.checker.NewKotlinTypeCheckerImpl;

public interface TypeCheckers {
    public static final NewKotlinTypeCheckerImpl subtypeChecker = defaultSubtypeChecker();

    static NewKotlinTypeCheckerImpl defaultSubtypeChecker() {
        NewKotlinTypeChecker.Companion.getClass();
        return NewKotlinTypeChecker.Companion.getDefault();
    }

    public interface SubtypeCheck {
        boolean isSubtype(KotlinType typeNode, KotlinType typeNode2);
    }
}

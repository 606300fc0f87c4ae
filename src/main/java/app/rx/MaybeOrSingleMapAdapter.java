/*
 * Adapts a Kotlin Function1 to an RxJava Function. kind is stored, but each branch of apply
 * returns the invoke result unchanged.
 */
package app.rx;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

public final class MaybeOrSingleMapAdapter implements Function<Object, Object> {
    public final Function1 function;
    public final int kind;

    public MaybeOrSingleMapAdapter(int type, Function1 function) {
        this.kind = type;
        this.function = function;
    }

    @Override
    public final Object apply(Object p0) {
        switch (kind) {
            case 0:
                return function.invoke(p0);
            default:
                return function.invoke(p0);
        }
    }
}

/*
 * Adapts a Kotlin Function1 to an RxJava Function whose result handling is picked by kind, which
 * is set at construction.
 */
package app.rx;

import io.reactivex.functions.Function;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class LongOrListMapAdapter implements Function<Object, Object> {
    public final Function1 function;
    public final int kind;

    public LongOrListMapAdapter(int type, Function1 function) {
        this.kind = type;
        this.function = function;
    }

    @Override
    public final Object apply(Object p0) {
        switch (kind) {
            case 0:
                return function.invoke(p0);
            default:
                // Any non-zero kind casts the result to List, so another result type throws
                // ClassCastException.
                return (List) function.invoke(p0);
        }
    }
}

/*
 * Adapts a Kotlin Function1 to an RxJava Function whose result handling is picked by kind, which
 * is set once at construction.
 */
package app.rx;

import io.reactivex.functions.Function;

import kotlin.Triple;

import kotlin.jvm.functions.Function1;

public final class TripleOrObservableMapAdapter implements Function<Object, Object> {
    public final Function1 function;
    public final int kind;

    public TripleOrObservableMapAdapter(int type, Function1 function) {
        this.kind = type;
        this.function = function;
    }

    @Override
    public final Object apply(Object p0) {
        switch (kind) {
            case 0:
                return function.invoke(p0);
            default:
                // Any non-zero kind casts the result to Triple, so another result type throws
                // ClassCastException.
                return (Triple) function.invoke(p0);
        }
    }
}

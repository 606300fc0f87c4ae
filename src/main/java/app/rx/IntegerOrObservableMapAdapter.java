/*
 * Adapts a Kotlin Function1 to an RxJava Function whose result handling is picked by kind, which
 * is fixed at construction.
 */
package app.rx;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

public final class IntegerOrObservableMapAdapter implements Function<Object, Object> {
    public final Function1 function;
    public final int kind;


    public IntegerOrObservableMapAdapter(int type, Function1 function) {
        this.kind = type;
        this.function = function;
    }

    @Override
    public final Object apply(Object p0) {
        switch (kind) {
            case 0:
                // Kind 0 casts the result to Integer, so another result type throws
                // ClassCastException. Every other kind returns the result uncast.
                return (Integer) function.invoke(p0);
            default:
                return function.invoke(p0);
        }
    }
}

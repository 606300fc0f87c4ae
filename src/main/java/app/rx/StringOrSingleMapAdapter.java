/*
 * Adapts a Kotlin Function1 to an RxJava Function whose result handling is picked by kind, which
 * is fixed at construction.
 */
package app.rx;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

public final class StringOrSingleMapAdapter implements Function<Object, Object> {
    public final Function1 function;
    public final int kind;

    public StringOrSingleMapAdapter(int type, Function1 function) {
        this.kind = type;
        this.function = function;
    }

    @Override
    public final Object apply(Object p0) {
        switch (kind) {
            case 0:
                // Kind 0 casts the result to String, so another result type throws
                // ClassCastException.
                return (String) function.invoke(p0);
            default:
                return function.invoke(p0);
        }
    }
}

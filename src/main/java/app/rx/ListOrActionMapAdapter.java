/*
 * Adapts a Kotlin Function1 to an RxJava Function whose result handling is picked by kind, which
 * is set once at construction.
 */
package app.rx;

import io.reactivex.functions.Function;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ListOrActionMapAdapter implements Function<Object, Object> {
    public final Function1 function;
    public final int kind;

    public ListOrActionMapAdapter(int type, Function1 function) {
        this.kind = type;
        this.function = function;
    }

    @Override
    public final Object apply(Object p0) {
        switch (kind) {
            case 0:
             return function.invoke(p0);
            default:
                // Any kind but 0 casts the result to List, so another result type throws
                // ClassCastException. Kind 0 passes the result through.
                return ((List) function.invoke(p0));
        }
    }
}

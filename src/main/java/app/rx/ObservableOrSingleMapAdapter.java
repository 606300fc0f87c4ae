/*
 * Adapts a Kotlin Function1 to an RxJava Function. Both switch branches return the invoke result
 * as is, whatever kind holds.
 */
package app.rx;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

public final class ObservableOrSingleMapAdapter implements Function<Object, Object> {
    public final Function1 function;
    public final int kind;

    public ObservableOrSingleMapAdapter(int type, Function1 function) {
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

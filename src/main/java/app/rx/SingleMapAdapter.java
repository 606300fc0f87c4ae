package app.rx;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

/**
 * Exposes the wrapped Function1 as an RxJava Function, returning its result unchanged.
 */
public final class SingleMapAdapter implements Function<Object, Object> {
    public final Function1 function;

    public SingleMapAdapter(Function1 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object p0) {
        return function.invoke(p0);
    }
}

package app.rx;

import io.reactivex.functions.Function;

import wk.l_2;

/**
 * Exposes the wrapped l_2 as an RxJava Function; no cast is applied to the result.
 */
public final class IntegerMapAdapter implements Function<Object, Object> {
    public final l_2 function;

    public IntegerMapAdapter(l_2 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object p0) {
        return function.invoke(p0);
    }
}

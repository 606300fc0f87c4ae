package app.rx;

import io.reactivex.functions.Function;

import wk.l_2;

/**
 * Exposes the wrapped l_2 as an RxJava Function with no cast on its result.
 */
public final class ObservableSourceMapAdapter implements Function<Object, Object> {
    public final l_2 function;

    public ObservableSourceMapAdapter(l_2 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object p0) {
        return function.invoke(p0);
    }
}

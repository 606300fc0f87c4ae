package app.rx;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

/**
 * Exposes the wrapped Function1 as an RxJava Function with no cast on its result.
 */
public final class ObservableSourceMapAdapter implements Function<Object, Object> {
    public final Function1 function;

    public ObservableSourceMapAdapter(Function1 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object p0) {
        return function.invoke(p0);
    }
}

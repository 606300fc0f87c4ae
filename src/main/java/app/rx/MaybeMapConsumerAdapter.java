package app.rx;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import wk.l_2;

/**
 * Consumer and Function over one l_2; accept discards the value returned by invoke.
 */
public final class MaybeMapConsumerAdapter implements Consumer<Object>, Function<Object, Object> {
    public final l_2 function;

    public MaybeMapConsumerAdapter(l_2 function) {
        this.function = function;
    }

    @Override
    public void accept(Object obj) {
        function.invoke(obj);
    }

    @Override
    public Object apply(Object p0) {
        return function.invoke(p0);
    }
}

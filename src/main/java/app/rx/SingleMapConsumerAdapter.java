package app.rx;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import wk.l_2;

/**
 * Consumer and Function over one l_2; accept runs invoke only for its side effects and drops the
 * result.
 */
public final class SingleMapConsumerAdapter implements Consumer<Object>, Function<Object, Object> {
    public final l_2 function;

    public SingleMapConsumerAdapter(l_2 function) {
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

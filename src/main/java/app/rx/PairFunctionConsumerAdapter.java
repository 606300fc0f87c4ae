package app.rx;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import wk.l_2;

/**
 * Function and Consumer over one l_2; the Consumer path discards the invoke result.
 */
public final class PairFunctionConsumerAdapter implements Function<Object, Object>, Consumer<Object> {
    public final l_2 function;

    public PairFunctionConsumerAdapter(l_2 function) {
        this.function = function;
    }

    @Override
    public Object apply(Object p0) {
        return function.invoke(p0);
    }

    @Override
    public void accept(Object obj) {
        function.invoke(obj);
    }
}

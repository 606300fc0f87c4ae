package app.rx;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import wk.l_2;

/**
 * Function and Consumer over one l_2; accept throws away the value returned by invoke.
 */
public final class BooleanMapConsumerAdapter implements Function<Object, Object>, Consumer<Object> {
    public final l_2 function;

    public BooleanMapConsumerAdapter(l_2 function) {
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

package app.rx;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

/**
 * Function and Consumer over one Function1; the Consumer path discards the invoke result.
 */
public final class PairFunctionConsumerAdapter implements Function<Object, Object>, Consumer<Object> {
    public final Function1 function;

    public PairFunctionConsumerAdapter(Function1 function) {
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

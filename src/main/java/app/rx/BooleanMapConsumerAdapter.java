package app.rx;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

/**
 * Function and Consumer over one Function1; accept throws away the value returned by invoke.
 */
public final class BooleanMapConsumerAdapter implements Function<Object, Object>, Consumer<Object> {
    public final Function1 function;

    public BooleanMapConsumerAdapter(Function1 function) {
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

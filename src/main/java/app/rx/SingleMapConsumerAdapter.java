package app.rx;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

/**
 * Consumer and Function over one Function1; accept runs invoke only for its side effects and drops the
 * result.
 */
public final class SingleMapConsumerAdapter implements Consumer<Object>, Function<Object, Object> {
    public final Function1 function;

    public SingleMapConsumerAdapter(Function1 function) {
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

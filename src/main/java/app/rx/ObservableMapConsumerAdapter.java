package app.rx;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

/**
 * Lets the same wrapped Function1 serve as an RxJava Function or a Consumer; accept discards whatever
 * invoke returns.
 */
public final class ObservableMapConsumerAdapter implements Function<Object, Object>, Consumer<Object> {
    public final Function1 function;

    public ObservableMapConsumerAdapter(Function1 function) {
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

package app.rx;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import wk.l_2;

/**
 * Lets the same wrapped l_2 serve as an RxJava Function or a Consumer; accept discards whatever
 * invoke returns.
 */
public final class ObservableMapConsumerAdapter implements Function<Object, Object>, Consumer<Object> {
    public final l_2 function;

    public ObservableMapConsumerAdapter(l_2 function) {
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

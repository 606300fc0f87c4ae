package app.rx;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

/**
 * Runs the wrapped Function1 for each item and discards its result.
 */
public final class ConsumerAdapter implements Consumer<Object> {
    public final Function1 function;

    public ConsumerAdapter(Function1 function) {
        this.function = function;
    }

    @Override
    public final void accept(Object p0) {
        function.invoke(p0);
    }
}

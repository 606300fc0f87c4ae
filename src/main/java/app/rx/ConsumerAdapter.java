package app.rx;

import io.reactivex.functions.Consumer;

import wk.l_2;

/**
 * Runs the wrapped l_2 for each item and discards its result.
 */
public final class ConsumerAdapter implements Consumer<Object> {
    public final l_2 function;

    public ConsumerAdapter(l_2 function) {
        this.function = function;
    }

    @Override
    public final void accept(Object p0) {
        function.invoke(p0);
    }
}

package metrics.rx;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

/**
 * Rx Consumer that forwards each item to the Function1, ignoring any result.
 */
public final class ConsumerCallback implements Consumer {
    public final Function1 action;

    public ConsumerCallback(Function1 action) {
        this.action = action;
    }

    @Override
    public final void accept(Object obj) {
        this.action.invoke(obj);
    }
}

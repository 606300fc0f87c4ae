package metrics.rx;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

/**
 * Rx Consumer that forwards each item to the Function1 and ignores its return value.
 */
public final class ConsumerWrapper implements Consumer {
    public final Function1 action;

    public ConsumerWrapper(Function1 action) {
        this.action = action;
    }

    @Override
    public final void accept(Object obj) {
        this.action.invoke(obj);
    }
}

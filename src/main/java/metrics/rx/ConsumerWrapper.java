package metrics.rx;

import io.reactivex.functions.Consumer;

import wk.l_2;

/**
 * Rx Consumer that forwards each item to the l_2 and ignores its return value.
 */
public final class ConsumerWrapper implements Consumer {
    public final l_2 action;

    public ConsumerWrapper(l_2 action) {
        this.action = action;
    }

    @Override
    public final void accept(Object obj) {
        this.action.invoke(obj);
    }
}

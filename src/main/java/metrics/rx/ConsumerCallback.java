package metrics.rx;

import io.reactivex.functions.Consumer;

import wk.l_2;

/**
 * Rx Consumer that forwards each item to the l_2, ignoring any result.
 */
public final class ConsumerCallback implements Consumer {
    public final l_2 action;

    public ConsumerCallback(l_2 action) {
        this.action = action;
    }

    @Override
    public final void accept(Object obj) {
        this.action.invoke(obj);
    }
}

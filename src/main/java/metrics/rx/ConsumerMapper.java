package metrics.rx;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import wk.l_2;

/**
 * Serves as both Function and Consumer over one l_2; as a Consumer the result is discarded.
 */
public final class ConsumerMapper implements Function, Consumer {
    public final l_2 transform;

    public ConsumerMapper(l_2 transform) {
        this.transform = transform;
    }

    @Override
    public final void accept(Object obj) {
        this.transform.invoke(obj);
    }

    @Override
    public final Object apply(Object obj) {
        // The cast fails at runtime if the l_2 returns something other than e_2.
        return (io.reactivex.e_2) this.transform.invoke(obj);
    }
}

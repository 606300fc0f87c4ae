package metrics.rx;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

/**
 * Serves as both Function and Consumer over one Function1; as a Consumer the result is discarded.
 */
public final class ConsumerMapper implements Function, Consumer {
    public final Function1 transform;

    public ConsumerMapper(Function1 transform) {
        this.transform = transform;
    }

    @Override
    public final void accept(Object obj) {
        this.transform.invoke(obj);
    }

    @Override
    public final Object apply(Object obj) {
        // The cast fails at runtime if the Function1 returns something other tha CompletableSource.
        return (io.reactivex.CompletableSource) this.transform.invoke(obj);
    }
}

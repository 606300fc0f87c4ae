/*
 * Adapts a Kotlin one-argument function into an Rx Function whose result is cast to
 * CompletableSource.
 */
package state.rx;

import kotlin.jvm.functions.Function1;

import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

public final class FlowableMapper implements Function {
    public final Function1 mapper;

    public FlowableMapper(Function1 mapper) {
        this.mapper = mapper;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        Function1 mapper = this.mapper;
        // A ClassCastException is thrown here if the function returns anything other than a
        // CompletableSource.
        return (CompletableSource) mapper.invoke(obj);
    }
}

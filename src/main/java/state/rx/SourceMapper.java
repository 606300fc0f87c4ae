/*
 * Adapts a Kotlin one-argument function into an Rx Function whose result is cast to SingleSource,
 * the return type flatMap-style operators expect.
 */
package state.rx;

import kotlin.jvm.functions.Function1;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

public final class SourceMapper implements Function {
    public final Function1 mapper;

    public SourceMapper(Function1 mapper) {
        this.mapper = mapper;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        Function1 mapper = this.mapper;
        return (SingleSource) mapper.invoke(obj);
    }
}

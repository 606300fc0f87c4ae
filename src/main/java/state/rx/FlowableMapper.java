package state.rx;

import functions.UnaryFunction;

import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

/**
 * Rx Function whose mapper must return a CompletableSource, for use where a Completable is
 * expected.
 */
public final class FlowableMapper implements Function {
    public final UnaryFunction mapper;

    public FlowableMapper(UnaryFunction mapper) {
        this.mapper = mapper;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        UnaryFunction mapper = this.mapper;
        return (CompletableSource) mapper.invoke(obj);
    }
}

package state.rx;

import functions.UnaryFunction;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/**
 * Rx Function for flatMap-style operators, where the mapper must return a SingleSource.
 */
public final class SourceMapper implements Function {
    public final UnaryFunction mapper;

    public SourceMapper(UnaryFunction mapper) {
        this.mapper = mapper;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        UnaryFunction mapper = this.mapper;
        return (SingleSource) mapper.invoke(obj);
    }
}

package state.rx;

import functions.UnaryFunction;

import io.reactivex.functions.Function;

import parsing.ParsedItem;

import response.ResponseHolder;

/**
 * Rx Function whose expected result type depends on kind: 0 means ResponseHolder, any other value
 * means ParsedItem.
 */
public final class ResultMapper implements Function {
    public final int kind;
    public final UnaryFunction mapper;

    public ResultMapper(int kind, UnaryFunction mapper) {
        this.kind = kind;
        this.mapper = mapper;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        // The cast fails at runtime if the mapper's result does not match the type chosen by kind.
        switch (this.kind) {
            case 0:
                UnaryFunction responseMapper = this.mapper;
                return (ResponseHolder) responseMapper.invoke(obj);
            default:
                UnaryFunction itemMapper = this.mapper;
                return (ParsedItem) itemMapper.invoke(obj);
        }
    }
}

package state.rx;

import kotlin.jvm.functions.Function1;

import io.reactivex.functions.Function;

import parsing.ParsedItem;

import response.ResponseHolder;

/**
 * Rx Function whose expected result type depends on kind: 0 means ResponseHolder, any other value
 * means ParsedItem.
 */
public final class ResultMapper implements Function {
    public final int kind;
    public final Function1 mapper;

    public ResultMapper(int kind, Function1 mapper) {
        this.kind = kind;
        this.mapper = mapper;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        // The cast fails at runtime if the mapper's result does not match the type chosen by kind.
        switch (this.kind) {
            case 0:
                Function1 responseMapper = this.mapper;
                return (ResponseHolder) responseMapper.invoke(obj);
            default:
                Function1 itemMapper = this.mapper;
                return (ParsedItem) itemMapper.invoke(obj);
        }
    }
}

package app.rx;

import io.reactivex.functions.Function;

import kotlin.Triple;

import wk.l_2;

public final class TripleOrSingleMapAdapter implements Function<Object, Object> {
    public final l_2 function;
    public final int kind;

    public TripleOrSingleMapAdapter(int type, l_2 function) {
        this.kind = type;
        this.function = function;
    }

    @Override
    public final Object apply(Object p0) {
        // Kind 0 casts to Triple and throws on other types; other kinds return the result
        // unchanged.
        switch (kind) {
            case 0:
                return (Triple) function.invoke(p0);
            default:
                return function.invoke(p0);
        }
    }
}

package app.rx;

import io.reactivex.functions.Function;

import wk.l_2;

public final class MaybeOrSingleMapAdapter implements Function<Object, Object> {
    public final l_2 function;
    public final int kind;

    public MaybeOrSingleMapAdapter(int type, l_2 function) {
        this.kind = type;
        this.function = function;
    }

    @Override
    public final Object apply(Object p0) {
        // Both branches are identical, so kind has no effect on the result.
        switch (kind) {
            case 0:
                return function.invoke(p0);
            default:
                return function.invoke(p0);
        }
    }
}

package app.rx;

import io.reactivex.functions.Function;

import java.util.List;

import wk.l_2;

public final class LongOrListMapAdapter implements Function<Object, Object> {
    public final l_2 function;
    public final int kind;

    public LongOrListMapAdapter(int type, l_2 function) {
        this.kind = type;
        this.function = function;
    }

    @Override
    public final Object apply(Object p0) {
        // Any kind except 0 casts to List, so a non-List result throws ClassCastException there.
        switch (kind) {
            case 0:
                return function.invoke(p0);
            default:
                return (List) function.invoke(p0);
        }
    }
}

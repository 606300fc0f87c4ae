package app.rx;

import io.reactivex.functions.Function;

import wk.l_2;

public final class IntegerOrObservableMapAdapter implements Function<Object, Object> {
    public final l_2 function;
    public final int kind;


    public IntegerOrObservableMapAdapter(int type, l_2 function) {
        this.kind = type;
        this.function = function;
    }

    @Override
    public final Object apply(Object p0) {
        // Kind 0 casts to Integer and fails with ClassCastException on any other type; other kinds
        // pass through.
        switch (kind) {
            case 0:
                return (Integer) function.invoke(p0);
            default:
                return function.invoke(p0);
        }
    }
}

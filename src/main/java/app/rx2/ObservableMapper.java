package app.rx2;

import checks.Intrinsics;
import io.reactivex.c0_2;
import io.reactivex.functions.Function;
import io.reactivex.n_2;
import kotlin.Pair;
import lambda.Function1;

/**
 * Kind 0 yields a c0_2, kind 1 a Pair, and any other kind an n_2; a mismatched result throws
 * ClassCastException.
 */
public final class ObservableMapper implements Function {
    public final int kind;
    public final Function1 mapper;

    @Override
    public final Object apply(Object obj) {
        int i = this.kind;
        Function1 function1 = this.mapper;
        switch (i) {
            case 0:
                // Fails fast on a null function before invoking it with the emitted item.
                Intrinsics.checkNotNull("$tmp0", function1);
                return (c0_2) function1.invoke(obj);
            case 1:
                Intrinsics.checkNotNull("$tmp0", function1);
                return (Pair) function1.invoke(obj);
            default:
                Intrinsics.checkNotNull("$tmp0", function1);
                return (n_2) function1.invoke(obj);
        }
    }

    public ObservableMapper(int i, Function1 function1) {
        this.kind = i;
        this.mapper = function1;
    }
}

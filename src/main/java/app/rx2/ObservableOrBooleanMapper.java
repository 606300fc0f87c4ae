package app.rx2;

import checks.Intrinsics;
import io.reactivex.c0_2;
import io.reactivex.functions.Function;
import lambda.Function1;

/**
 * Kind 0 casts the mapped result to c0_2; every other kind casts it to Boolean.
 */
public final class ObservableOrBooleanMapper implements Function {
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
            default:
                Intrinsics.checkNotNull("$tmp0", function1);
                return (Boolean) function1.invoke(obj);
        }
    }

    public ObservableOrBooleanMapper(int i, Function1 function1) {
        this.kind = i;
        this.mapper = function1;
    }
}

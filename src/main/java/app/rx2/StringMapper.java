package app.rx2;

import checks.Intrinsics;
import io.reactivex.e_2;
import io.reactivex.functions.Function;
import lambda.Function1;

/**
 * Kinds 0 and 1 both cast to e_2; every other kind casts the result to String.
 */
public final class StringMapper implements Function {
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
                return (e_2) function1.invoke(obj);
            case 1:
                Intrinsics.checkNotNull("$tmp0", function1);
                return (e_2) function1.invoke(obj);
            default:
                Intrinsics.checkNotNull("$tmp0", function1);
                return (String) function1.invoke(obj);
        }
    }

    public StringMapper(int i, Function1 function1) {
        this.kind = i;
        this.mapper = function1;
    }
}

package app.rx2;

import checks.Intrinsics;
import io.reactivex.functions.Function;
import lambda.Function1;

/**
 * Adapts a Kotlin function to an RxJava Function whose result must be an Integer.
 */
public final class IntMapper implements Function {
    public final Function1 mapper;

    public IntMapper(Function1 function1) {
        this.mapper = function1;
    }

    @Override
    public final Object apply(Object obj) {
        Function1 function1 = this.mapper;
        Intrinsics.checkNotNull("$tmp0", function1);
        // A non-Integer result throws ClassCastException here.
        return (Integer) function1.invoke(obj);
    }
}

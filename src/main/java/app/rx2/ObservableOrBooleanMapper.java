/*
 * Wraps a Kotlin function as an RxJava Function whose output cast is chosen by the kind given at
 * construction. apply checks that the function is not null, invokes it with the input and returns
 * the result cast for that kind. Any nonzero kind, negative ones included, takes the default
 * branch.
 */
package app.rx2;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import kotlin.jvm.functions.Function1;

/**
 * Kind 0 casts the mapped result to SingleSource; every other kind casts it to Boolean.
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
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                return (SingleSource) function1.invoke(obj);
            default:
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                return (Boolean) function1.invoke(obj);
        }
    }

    public ObservableOrBooleanMapper(int i, Function1 function1) {
        this.kind = i;
        this.mapper = function1;
    }
}

/*
 * Wraps a Kotlin function as an RxJava Function so one class can serve several stream operators,
 * with the int kind fixed at construction choosing the result cast. Each apply checks that the
 * function is not null, invokes it once with the input and returns the cast result. Kinds 2 and
 * above, and negative kinds, all take the default branch.
 */
package app.rx2;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.MaybeSource;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/**
 * Kind 0 yields a SingleSource, kind 1 a Pair, and any other kind a MaybeSource; a mismatched result throws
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
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                return (SingleSource) function1.invoke(obj);
            case 1:
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                return (Pair) function1.invoke(obj);
            default:
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                return (MaybeSource) function1.invoke(obj);
        }
    }

    public ObservableMapper(int i, Function1 function1) {
        this.kind = i;
        this.mapper = function1;
    }
}

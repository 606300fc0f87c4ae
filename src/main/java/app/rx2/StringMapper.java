/*
 * Adapts a Kotlin function to an RxJava Function, with the kind passed at construction choosing
 * the result cast. apply checks that the function is not null, calls it once per input and returns
 * the cast result. A mismatched type throws ClassCastException, while a null result passes any of
 * the casts.
 */
package app.rx2;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;
import kotlin.jvm.functions.Function1;

/**
 * Kinds 0 and 1 both cast to CompletableSource; every other kind casts the result to String.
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
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                return (CompletableSource) function1.invoke(obj);
            case 1:
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                return (CompletableSource) function1.invoke(obj);
            default:
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                return (String) function1.invoke(obj);
        }
    }

    public StringMapper(int i, Function1 function1) {
        this.kind = i;
        this.mapper = function1;
    }
}

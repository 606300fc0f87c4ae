/*
 * RxJava Function wrapping a Kotlin function whose result is cast to Integer. A non-Integer result
 * throws ClassCastException, while a null result passes the cast unchanged.
 */
package app.rx2;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.functions.Function;
import kotlin.jvm.functions.Function1;

public final class IntMapper implements Function {
    public final Function1 mapper;

    public IntMapper(Function1 function1) {
        this.mapper = function1;
    }

    @Override
    public final Object apply(Object obj) {
        Function1 function1 = this.mapper;
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        return (Integer) function1.invoke(obj);
    }
}

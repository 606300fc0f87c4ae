/*
 * Adapts a Kotlin one-argument function to an RxJava Function whose result is cast to Long; a null
 * function fails at apply, and a non-Long result throws ClassCastException.
 */
package app.mapping;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class LongMapper implements Function {
    public final Function1 function;

    public LongMapper(Function1 function1) {
        this.function = function1;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        Function1 function1 = this.function;
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        return (Long) function1.invoke(obj);
    }
}

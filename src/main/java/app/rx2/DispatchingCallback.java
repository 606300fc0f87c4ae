/*
 * Serves as both an RxJava Consumer and an RxJava Function around one Kotlin function. The kind
 * set at construction steers the result cast in apply. accept forwards the value and drops the
 * result the same way for every kind. apply returns the result cast for its kind, so the function
 * must return the type that kind expects.
 */
package app.rx2;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;

public final class DispatchingCallback implements Function, Consumer {
    /**
     * Picks the cast in apply; accept behaves the same whatever its value.
     */
    public final int kind;
    public final Function1 mapper;

    @Override
    public void accept(Object obj) {
        int i = this.kind;
        Function1 function1 = this.mapper;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                function1.invoke(obj);
                return;
            default:
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                function1.invoke(obj);
                return;
        }
    }

    @Override
    public Object apply(Object obj) {
        int i = this.kind;
        Function1 function1 = this.mapper;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                // Kind 0 expects a SingleSource result; any other kind expects a Pair, so a wrong result
                // type throws ClassCastException.
                return (SingleSource) function1.invoke(obj);
            default:
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                return (Pair) function1.invoke(obj);
        }
    }

    public DispatchingCallback(int i, Function1 function1) {
        this.kind = i;
        this.mapper = function1;
    }
}

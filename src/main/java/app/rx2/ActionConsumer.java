/*
 * Adapts a Kotlin one-argument function to an RxJava Consumer: accept passes each value to the
 * function and drops its result, but first throws if the stored function is null.
 */
package app.rx2;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;

public final class ActionConsumer implements Consumer {
    public final Function1 action;

    public ActionConsumer(Function1 function1) {
        this.action = function1;
    }

    @Override
    public final void accept(Object obj) {
        Function1 function1 = this.action;
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        function1.invoke(obj);
    }
}

/*
 * Adapts a Kotlin function to an RxJava Consumer that feeds each value to the function and ignores
 * its result. kind selects a switch branch, but both branches run the same check and call, so
 * every kind behaves alike.
 */
package app.rx2;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;

public final class ActionDispatcher implements Consumer {
    public final Function1 action;
    public final int kind;

    @Override
    public final void accept(Object obj) {
        int i = this.kind;
        Function1 function1 = this.action;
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

    public ActionDispatcher(int i, Function1 function1) {
        this.kind = i;
        this.action = function1;
    }
}

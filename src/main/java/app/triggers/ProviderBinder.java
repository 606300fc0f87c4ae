/*
 * Adapts a Kotlin one-argument function to an RxJava Function, with classId, fixed at
 * construction, choosing how apply handles the result.
 */
package app.triggers;

import com.welredor.android.TriggersProviderImpl;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Same dispatch-by-classId pattern as ProviderMapper; ids 1 and 3 both expect an io.reactivex.CompletableSource
 * result, id 2 a Long.
 */
public final class ProviderBinder implements Function {
    public final int classId;
    public final Function1 function;

    public ProviderBinder(int i, Function1 function1) {
        this.classId = i;
        this.function = function1;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object p0) {
        // Id 0 passes the argument and function to TriggersProviderImpl.b rather than invoking the
        // function here. The default branch serves 3 and any other unmatched id, including
        // negatives. A result of the wrong type throws ClassCastException, and a null function
        // fails the not-null check only when apply runs.
        switch (this.classId) {
            case 0:
                return TriggersProviderImpl.b(p0, this.function);
            case 1:
                Function1 function1 = this.function;
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                return (io.reactivex.CompletableSource) function1.invoke(p0);
            case 2:
                Function1 function12 = this.function;
                Intrinsics.checkNotNullParameter(function12, "$tmp0");
                return (Long) function12.invoke(p0);
            default:
                Function1 function13 = this.function;
                Intrinsics.checkNotNullParameter(function13, "$tmp0");
                return (io.reactivex.CompletableSource) function13.invoke(p0);
        }
    }
}

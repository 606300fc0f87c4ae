/*
 * Adapts a Kotlin one-argument function to an RxJava Function, with the classId given at
 * construction choosing how apply types the result.
 */
package app.triggers;

import com.welredor.android.TriggersProviderImpl;

import io.reactivex.functions.Function;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class ProviderMapper implements Function {
    public final int classId;
    public final Function1 function;

    public ProviderMapper(int i, Function1 function1) {
        this.classId = i;
        this.function = function1;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object p0) {
        // Id 0 hands the argument and function to TriggersProviderImpl.f; 1 casts to
        // ObservableSource, 2 to List, and any other id to Long. A mismatched result throws
        // ClassCastException.
        switch (this.classId) {
            case 0:
                return TriggersProviderImpl.f(p0, this.function);
            case 1:
                Function1 function1 = this.function;
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                return (io.reactivex.ObservableSource) function1.invoke(p0);
            case 2:
                Function1 function12 = this.function;
                Intrinsics.checkNotNullParameter(function12, "$tmp0");
                return (List) function12.invoke(p0);
            default:
                Function1 function13 = this.function;
                Intrinsics.checkNotNullParameter(function13, "$tmp0");
                return (Long) function13.invoke(p0);
        }
    }
}

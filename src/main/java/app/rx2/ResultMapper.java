package app.rx2;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.functions.Function;
import io.reactivex.ObservableSource;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import retrofit2.Response;

/**
 * Kind 0 yields a retrofit2 Response, kind 1 a Pair, and any other kind an ObservableSource; the cast throws if the
 * function returns something else.
 */
public final class ResultMapper implements Function {
    public final int kind;
    public final Function1 mapper;

    @Override
    public final Object apply(Object obj) {
        int i = this.kind;
        Function1 function1 = this.mapper;
        switch (i) {
            case 0:
                // Fails fast on a null function before invoking it with the emitted item.
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                return (Response) function1.invoke(obj);
            case 1:
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                return (Pair) function1.invoke(obj);
            default:
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                return (ObservableSource) function1.invoke(obj);
        }
    }

    public ResultMapper(int i, Function1 function1) {
        this.kind = i;
        this.mapper = function1;
    }
}

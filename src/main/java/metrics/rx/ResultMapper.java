package metrics.rx;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

/**
 * Adapts a Function1 to an Rx Function by casting its result to io.reactivex.CompletableSource.
 */
public final class ResultMapper implements Function {
    public final Function1 transform;

    public ResultMapper(Function1 transform) {
        this.transform = transform;
    }

    @Override
    public final Object apply(Object obj) {
        // A result that is not a CompletableSource throws ClassCastException here.
        return (io.reactivex.CompletableSource) this.transform.invoke(obj);
    }
}

package metrics.rx;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

/**
 * Wraps a Function1 as an Rx Function whose result must be a CompletableSource.
 */
public final class ResultMapperThird implements Function {
    public final Function1 transform;

    public ResultMapperThird(Function1 transform) {
        this.transform = transform;
    }

    @Override
    public final Object apply(Object obj) {
        return (io.reactivex.CompletableSource) this.transform.invoke(obj);
    }
}

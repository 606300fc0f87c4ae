package metrics.rx;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

/**
 * Same adaptation as ResultMapper: invokes the Function1 and casts the result to CompletableSource.
 */
public final class ResultMapperOther implements Function {
    public final Function1 transform;

    public ResultMapperOther(Function1 transform) {
        this.transform = transform;
    }

    @Override
    public final Object apply(Object obj) {
        return (io.reactivex.CompletableSource) this.transform.invoke(obj);
    }
}

package metrics.rx;

import io.reactivex.functions.Function;

import wk.l_2;

/**
 * Same adaptation as ResultMapper: invokes the l_2 and casts the result to e_2.
 */
public final class ResultMapperOther implements Function {
    public final l_2 transform;

    public ResultMapperOther(l_2 transform) {
        this.transform = transform;
    }

    @Override
    public final Object apply(Object obj) {
        return (io.reactivex.e_2) this.transform.invoke(obj);
    }
}

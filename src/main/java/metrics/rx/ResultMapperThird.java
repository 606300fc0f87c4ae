package metrics.rx;

import io.reactivex.functions.Function;

import wk.l_2;

/**
 * Wraps an l_2 as an Rx Function whose result must be an e_2.
 */
public final class ResultMapperThird implements Function {
    public final l_2 transform;

    public ResultMapperThird(l_2 transform) {
        this.transform = transform;
    }

    @Override
    public final Object apply(Object obj) {
        return (io.reactivex.e_2) this.transform.invoke(obj);
    }
}

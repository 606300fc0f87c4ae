package metrics.rx;

import io.reactivex.functions.Function;

import wk.l_2;

/**
 * Adapts an l_2 to an Rx Function by casting its result to io.reactivex.e_2.
 */
public final class ResultMapper implements Function {
    public final l_2 transform;

    public ResultMapper(l_2 transform) {
        this.transform = transform;
    }

    @Override
    public final Object apply(Object obj) {
        // A result that is not an e_2 throws ClassCastException here.
        return (io.reactivex.e_2) this.transform.invoke(obj);
    }
}

/*
 * Adapts one Kotlin Function1 to both an RxJava Predicate and a Function, so the same lambda can
 * filter or map.
 */
package app.rx;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import kotlin.jvm.functions.Function1;

public final class CompletablePredicateMapAdapter implements Predicate<Object>, Function<Object, Object> {
    public final Function1 function;

    public CompletablePredicateMapAdapter(Function1 function) {
        this.function = function;
    }

    @Override
    public boolean test(Object obj) {
        // The lambda must return a Boolean. A null result fails the unboxing with an exception,
        // and any other type fails the cast.
        return (boolean) function.invoke(obj);
    }

    @Override
    public Object apply(Object p0) {
        return function.invoke(p0);
    }
}

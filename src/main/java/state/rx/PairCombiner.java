/*
 * Adapts a Kotlin two-argument function into an Rx BiFunction, casting its result to a Kotlin
 * Pair, as needed for zip- or combine-style operators.
 */
package state.rx;

import kotlin.jvm.functions.Function2;

import io.reactivex.functions.BiFunction;

import kotlin.Pair;

public final class PairCombiner implements BiFunction {
    public final Function2 function;

    public PairCombiner(Function2 binaryFunction) {
        this.function = binaryFunction;
    }

    @Override // io.reactivex.functions.BiFunction
    public final Object apply(Object obj, Object obj2) {
        Function2 function = this.function;
        return (Pair) function.invoke(obj, obj2);
    }
}

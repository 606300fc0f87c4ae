package state.rx;

import functions.BinaryFunction;

import io.reactivex.functions.BiFunction;

import kotlin.Pair;

/**
 * Adapts a two-argument function to an Rx BiFunction whose result must be a Pair.
 */
public final class PairCombiner implements BiFunction {
    public final BinaryFunction function;

    public PairCombiner(BinaryFunction binaryFunction) {
        this.function = binaryFunction;
    }

    @Override // io.reactivex.functions.BiFunction
    public final Object apply(Object obj, Object obj2) {
        BinaryFunction function = this.function;
        // Throws ClassCastException if the function returns something other than a Pair.
        return (Pair) function.invoke(obj, obj2);
    }
}

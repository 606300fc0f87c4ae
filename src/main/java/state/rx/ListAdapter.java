package state.rx;

import functions.UnaryFunction;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * Serves as both a Consumer, which discards the result, and a Function, whose result must be a
 * List.
 */
public final class ListAdapter implements Consumer, Function {
    public final UnaryFunction mapper;

    public ListAdapter(UnaryFunction mapper) {
        this.mapper = mapper;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Object obj) {
        UnaryFunction mapper = this.mapper;
        mapper.invoke(obj);
    }

    @Override // io.reactivex.functions.Function
    public Object apply(Object obj) {
        UnaryFunction mapper = this.mapper;
        // Throws ClassCastException if the mapper does not return a List.
        return (List) mapper.invoke(obj);
    }
}

/*
 * Wraps one Kotlin function as both an Rx Consumer and an Rx Function. accept calls it and
 * discards the result, while apply casts the result to List.
 */
package state.rx;

import kotlin.jvm.functions.Function1;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public final class ListAdapter implements Consumer, Function {
    public final Function1 mapper;

    public ListAdapter(Function1 mapper) {
        this.mapper = mapper;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Object obj) {
        Function1 mapper = this.mapper;
        mapper.invoke(obj);
    }

    @Override // io.reactivex.functions.Function
    public Object apply(Object obj) {
        Function1 mapper = this.mapper;
        // A ClassCastException is thrown if the result isn't a List.
        return (List) mapper.invoke(obj);
    }
}

package state.rx;

import kotlin.jvm.functions.Function1;

import io.reactivex.functions.Function;

import com.welredor.android.state.PersistedState;

import retrofit2.Response;

/**
 * Rx Function whose expected result type depends on kind: 0 means a retrofit2 Response, any other value
 * means PersistedState.
 */
public final class ResultMapper implements Function {
    public final int kind;
    public final Function1 mapper;

    public ResultMapper(int kind, Function1 mapper) {
        this.kind = kind;
        this.mapper = mapper;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        // The cast fails at runtime if the mapper's result does not match the type chosen by kind.
        switch (this.kind) {
            case 0:
                Function1 responseMapper = this.mapper;
                return (Response) responseMapper.invoke(obj);
            default:
                Function1 itemMapper = this.mapper;
                return (PersistedState) itemMapper.invoke(obj);
        }
    }
}

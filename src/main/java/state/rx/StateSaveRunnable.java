/*
 * Persists state when the Rx action runs: it builds a new PersistedState and stores it through the
 * synchroniser's repository. Nothing happens at construction; the state is built only in run.
 */
package state.rx;

import com.welredor.android.state.PersistedState;
import com.welredor.android.state.PersistedStateSynchroniser;

import io.reactivex.functions.Action;

import java.util.Map;

public final class StateSaveRunnable implements Action {
    public final PersistedStateSynchroniser synchroniser;
    public final PersistedState lastSentState;
    public final Map queryState;

    public StateSaveRunnable(PersistedStateSynchroniser synchroniser, PersistedState persistedState, Map map) {
        this.synchroniser = synchroniser;
        this.lastSentState = persistedState;
        this.queryState = map;
    }

    @Override // io.reactivex.functions.Action
    public final void run() {
        PersistedStateSynchroniser this_persistState = this.synchroniser;
        PersistedState $lastSentState = this.lastSentState;
        Map $queryState = this.queryState;
        // The new state keeps the user id and offset of lastSentState but takes its query map from
        // queryState.
        PersistedState persistedState = new PersistedState($lastSentState.userId, $lastSentState.offset, $queryState);
        this_persistState.repository.store(persistedState);
    }
}

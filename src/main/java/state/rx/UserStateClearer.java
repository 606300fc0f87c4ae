/*
 * Clears the stored user when the Rx action runs, but only if the stored pair's first element
 * still equals the given user id.
 */
package state.rx;

import com.welredor.android.state.LegacyStateSynchroniserImpl;

import io.reactivex.functions.Action;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

public final class UserStateClearer implements Action {
    public final LegacyStateSynchroniserImpl synchroniser;
    public final String userId;

    public UserStateClearer(LegacyStateSynchroniserImpl registerUserCompletable, String str) {
        this.synchroniser = registerUserCompletable;
        this.userId = str;
    }

    @Override // io.reactivex.functions.Action
    public final void run() {
        LegacyStateSynchroniserImpl this_registerUserCompletable = this.synchroniser;
        String $userId = this.userId;
        // Locking the repository makes the read, the compare and the store one step relative to
        // other code that also locks on this repository object.
        synchronized (this_registerUserCompletable.repository) {
            Pair<String, String> storedUser = (Pair) this_registerUserCompletable.repository.get();
            // Only clear the stored user if it is still the one being registered
            if (Intrinsics.areEqual(storedUser == null ? null : (String) storedUser.getFirst(), $userId)) {
                this_registerUserCompletable.repository.store(null);
            }
        }
    }
}

/*
 * Maps every incoming item to a Pair of a fixed user id and the provider's current session id.
 */
package app.rx;

import com.welredor.android.event.SessionIdProviderImpl;

import kotlin.Pair;

import io.reactivex.functions.Function;

public final class UserSessionPairMapper implements Function<Object, Object> {
    public final String userId;
    public final SessionIdProviderImpl sessionIdProvider;

    public UserSessionPairMapper(String userId, SessionIdProviderImpl sessionIdProvider) {
        this.userId = userId;
        this.sessionIdProvider = sessionIdProvider;
    }

    @Override
    public final Object apply(Object t) {
        // The input item is ignored. getSessionId is called on each apply, so each item gets
        // whatever the provider returns at that moment.
        return new Pair<>(userId, sessionIdProvider.getSessionId());
    }
}

package coroutine.rx;

import dispatch.ExecutionContext;

import functions.BinaryFunction;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineStart;

import scope.AppScope;
import scope.Scope;

/**
 * Bridges a coroutine block into an Rx Completable; the block runs in the app-wide scope merged
 * with the given context.
 */
public final class CoroutineObservable implements CompletableOnSubscribe {
    public final BinaryFunction block;
    public final CoroutineContext coroutineContext;
    public final Scope scope;

    public CoroutineObservable(ExecutionContext coroutineContext, BinaryFunction block) {
        this.scope = AppScope.INSTANCE;
        this.coroutineContext = coroutineContext;
        this.block = block;
    }

    @Override // io.reactivex.CompletableOnSubscribe
    public final void subscribe(CompletableEmitter emitter) {
        Scope scope = this.scope;
        CoroutineContext context = this.coroutineContext;
        BinaryFunction block = this.block;
        // Merges the scope's context with the supplied one, so the coroutine inherits the scope's
        // elements plus the given dispatcher.
        CoroutineContext newContext = CoroutineContextKt.newCoroutineContext(scope, context);
        EmitterCoroutine coroutine = new EmitterCoroutine(newContext, emitter);
        // Disposing the subscription cancels the running coroutine
        emitter.setCancellable(new CoroutineCancellable(coroutine));
        // The DEFAULT start schedules the block at once; the coroutine signals completion or error
        // to the emitter.
        CoroutineStart.DEFAULT.invoke(block, coroutine, coroutine);
    }
}

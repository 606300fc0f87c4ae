/*
 * Lets an Rx Completable be backed by a Kotlin suspend block. Each subscription starts the block
 * as a coroutine under GlobalScope with the given context, and the coroutine's result is forwarded
 * to the emitter.
 */
package coroutine.rx;

import kotlin.jvm.functions.Function2;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.rx2.RxCompletableKt;

public final class CoroutineObservable implements CompletableOnSubscribe {
    public final Function2 block;
    public final CoroutineContext coroutineContext;
    public final CoroutineScope scope;

    public CoroutineObservable(CoroutineContext coroutineContext, Function2 block) {
        this.scope = GlobalScope.INSTANCE;
        this.coroutineContext = coroutineContext;
        this.block = block;
    }

    @Override // io.reactivex.CompletableOnSubscribe
    public final void subscribe(CompletableEmitter emitter) {
        CoroutineScope scope = this.scope;
        CoroutineContext context = this.coroutineContext;
        Function2 block = this.block;
        // Merges the scope's context with the supplied one, and the supplied elements take
        // precedence.
        CoroutineContext newContext = CoroutineContextKt.newCoroutineContext(scope, context);
        // The coroutine starts at once and signals completion or error to the emitter; disposing
        // the subscription cancels the running coroutine.
        emitter.setDisposable(RxCompletableKt.rxCompletable(newContext, block).subscribe(emitter::onComplete, emitter::onError));
    }
}

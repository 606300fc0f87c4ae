package coroutine.rx;

import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.Job;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoroutineObservableTest {

    @Test
    public void theCompletableEndsAsTheBlockDoesAndDisposingCancelsIt() throws Exception {
        Completable.create(new CoroutineObservable(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> Unit.INSTANCE))
                .test().await().assertComplete();

        TestObserver<Void> failed = Completable.create(new CoroutineObservable(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> {
            throw new IllegalStateException("boom");
        })).test().await();
        failed.assertError(IllegalStateException.class);

        // a block that never ends: disposing the subscription cancels its job
        CountDownLatch started = new CountDownLatch(1);
        Job[] job = new Job[1];
        TestObserver<Void> running = Completable.create(new CoroutineObservable(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> {
            job[0] = (Job) ((kotlinx.coroutines.CoroutineScope) scope).getCoroutineContext().get(Job.Key);
            started.countDown();
            return kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        })).test();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        running.dispose();
        assertTrue(job[0].isCancelled());
        running.assertNotComplete();
    }
}

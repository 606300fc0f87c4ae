/*
 * RxJava Action that tears down an engine. run first closes the held resource handle, then shuts
 * down the scheduler reached through the outer object's engine factory. If close throws
 * IOException, the shutdown is skipped and the exception propagates.
 */
package app.rx2;

import kotlin.jvm.internal.Intrinsics;
import com.welredor.android.Welredor;
import io.reactivex.functions.Action;
import java.io.Closeable;
import java.io.IOException;

public final class EngineCloseAction implements Action {
    public final Welredor outer;
    public final ResourceHandle engine;

    public EngineCloseAction(Welredor outer, ResourceHandle engine) {
        this.engine = engine;
        this.outer = outer;
    }

    @Override
    public final void run() throws IOException {
        Closeable engine = this.engine;
        Welredor outer = this.outer;
        Intrinsics.checkNotNullParameter(engine, "$engine");
        Intrinsics.checkNotNullParameter(outer, "this$0");
        engine.close();
        outer.engineFactory.scheduler().shutdown();
    }
}

/*
 * Runnable that passes its binder to the static OnDemandServiceBinder.scheduleProgressUpdate, so
 * that call can be posted to a handler or thread.
 */
package app.player.media;

import com.renvolia.framework.player.OnDemandServiceBinder;

public final class OnDemandStarter implements Runnable {

    public final OnDemandServiceBinder binder;

    public OnDemandStarter(OnDemandServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void run() {
        OnDemandServiceBinder.scheduleProgressUpdate(binder);
    }
}

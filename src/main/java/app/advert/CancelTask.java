package app.advert;

import okhttp3.Call;
import okhttp3.internal.connection.RealCall;

/**
 * Scheduled by Feed to cancel a call once the load timeout has elapsed.
 */
public final class CancelTask implements Runnable {

  public final Call call;

  @Override
  public final void run() {
      this.call.cancel();
  }

  public CancelTask(RealCall call) {
    this.call = call;
  }

}

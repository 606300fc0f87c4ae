package app.advert;

import okhttp3.Call;

/**
 * Scheduled by Feed to cancel a call once the load timeout has elapsed.
 */
public final class CancelTask implements Runnable {

  public final Call call;

  @Override
  public final void run() {
      this.call.cancel();
  }

  public CancelTask(Call call) {
    this.call = call;
  }

}

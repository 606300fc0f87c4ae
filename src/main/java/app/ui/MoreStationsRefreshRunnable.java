/*
 * Runnable that calls notifyDataSetChanged on the held MoreStationsBaseFragment's stationsAdapter,
 * typically passed to runOnUiThread.
 */
package app.ui;

public final class MoreStationsRefreshRunnable implements Runnable {
   public final MoreStationsBaseFragment fragment;

   public MoreStationsRefreshRunnable(MoreStationsBaseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      fragment.stationsAdapter.notifyDataSetChanged();
   }
}

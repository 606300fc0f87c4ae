/*
 * Runnable that calls notifyDataSetChanged on the held StationsFragment's adapter on whatever
 * thread runs it.
 */
package app.ui;

public final class AdapterRefreshRunnable implements Runnable {
   public final StationsFragment fragment;

   public AdapterRefreshRunnable(StationsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      fragment.adapter.notifyDataSetChanged();
   }
}

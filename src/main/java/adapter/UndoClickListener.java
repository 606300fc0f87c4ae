/*
 * Undo action for the subscription-removal Snackbar. It re-subscribes the show of the adapter's
 * selectedItem as that field stands at the moment of the click.
 */
package adapter;

import android.view.View;

import com.bratebex.listen.model.SubscriptionsManager;

public final class UndoClickListener implements View.OnClickListener {

    public final SubscriptionsAdapter adapter;

    public UndoClickListener(final SubscriptionsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        SubscriptionsManager.getInstance().addSubscription(adapter.selectedItem.show);
    }

}

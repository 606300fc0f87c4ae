package adapter;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.ShowItem;

import uk.co.freeradio.R;

/**
 * Row of a followed show. While the row is on screen a one-second ticker keeps its "new
 * episodes" mark up to date.
 */
public final class SubscriptionHolder extends RecyclerView.ViewHolder {

    public View root;
    public ImageView image;
    public TextView titleText;
    public View newIndicator;
    public View deleteButton;
    public View showButton;
    public ShowItem show;

    public ListenMainApplication app = null;
    public Handler handler = null;
    public Runnable ticker = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (handler != null && root.isAttachedToWindow()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            if (handler != null) {
                handler.removeCallbacks(ticker);
                handler.postDelayed(ticker, 1000);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (handler != null) {
                handler.removeCallbacks(ticker);
            }
        }
    };

    public SubscriptionHolder(View itemView) {
        super(itemView);
        root = itemView;
        root.addOnAttachStateChangeListener(attachListener);
        image = (ImageView) itemView.findViewById(R.id.imgShow);
        titleText = (TextView) itemView.findViewById(R.id.txtTitle);
        newIndicator = itemView.findViewById(R.id.imgNew);
        deleteButton = itemView.findViewById(R.id.btnDelete);
        showButton = itemView.findViewById(R.id.btnShow);
    }

    /** Shows the "new episodes" mark while the followed show has episodes not heard yet. */
    public void refresh() {
        if (app != null && show != null) {
            newIndicator.setVisibility(app.showsFeed.hasShowNewEpisodes(show) ? View.VISIBLE : View.GONE);
        }
    }
}

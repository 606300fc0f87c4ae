/*
 * Bottom sheet that presents the single promo item held by the MigrationPromoManager singleton.
 * onCreateView binds the item's icon, texts and two buttons into the inflated layout. The promo
 * button opens the item's promoUrl in a WebPageFragment layered over the main activity, and the
 * cancel button only closes the sheet. Both buttons close through the overridden dismiss, which
 * logs an analytics event before closing. If the manager has no item, the bare layout is shown
 * with nothing bound.
 */
package app.ui;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.migration.MigrationPromoItem;
import com.bratebex.listen.model.migration.MigrationPromoManager;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renvolia.framework.controller.MainApplication;

import analytics2.AnalyticsTracker;
import uk.co.freeradio.R;

public class MigrationPromoFragment extends BottomSheetDialogFragment {

    public static final int DEFAULT_VALUE = 0;

    public View rootView;

    /**
     * The item is read again at click time rather than reusing the one bound in onCreateView; if
     * it is null by then the sheet just closes. The cast requires the host activity to be a
     * MainActivity.
     */
    public View.OnClickListener promoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MigrationPromoItem item = MigrationPromoManager.getInstance().getItem();
            if (item != null) {
                WebPageFragment wpf = WebPageFragment.newInstance();
                wpf.url = item.promoUrl;
                wpf.title = item.title;
                ((MainActivity) getActivity()).addFragmentOnTopWithFade2(wpf, true);
            }
            // This goes through the overridden dismiss, so a promo tap is also recorded as
            // promo_dismissed.
            dismiss();
        }
    };

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_migration_promo, container, false);

        // The cast requires MainApplication.instance to be a ListenMainApplication; it supplies
        // the primary colour for the promo button.
        ListenMainApplication application = (ListenMainApplication) MainApplication.instance;

        MigrationPromoItem item = MigrationPromoManager.getInstance().getItem();
        // With no item, the layout is returned as inflated: no texts, no listeners, and the cancel
        // button keeps its layout visibility.
        if (item != null) {

            // Icon choice: iconImageUrl wins when it starts with "http" (which also covers https),
            // imageUrl is tried next, and if neither qualifies the whole icon background is
            // hidden; a relative path such as "img/a.png" falls through to the hide branch.
            if (item.iconImageUrl != null && item.iconImageUrl.startsWith("http")) {

                ImageView imgIcon = (ImageView) rootView.findViewById(R.id.imgIcon);
                try {
                    Glide.with(getActivity()).load(item.iconImageUrl).apply(new RequestOptions()).into(imgIcon);
                } catch (Exception e) {
                    imgIcon.setImageBitmap(null);
                }
            } else if (item.imageUrl != null && item.imageUrl.startsWith("http")) {

                ImageView imgIcon = (ImageView) rootView.findViewById(R.id.imgIcon);
                try {
                    Glide.with(getActivity()).load(item.imageUrl).apply(new RequestOptions()).into(imgIcon);
                } catch (Exception e) {
                    imgIcon.setImageBitmap(null);
                }

            } else {
                rootView.findViewById(R.id.lytIconBackground).setVisibility(View.GONE);
            }

            ((TextView) rootView.findViewById(R.id.txtTitle)).setText(item.title);
            ((TextView) rootView.findViewById(R.id.txtDescription)).setText(item.description);

            CardView btnPromo = (CardView) rootView.findViewById(R.id.btnPromo);
            btnPromo.setCardBackgroundColor(application.getPrimaryColor());

            ((TextView) btnPromo.findViewById(R.id.txtButtonTitle)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) btnPromo.findViewById(R.id.txtButtonTitle)).setText(item.promoButtonText);
            btnPromo.findViewById(R.id.lytButton).setOnClickListener(promoClickListener);

            TextView btnCancel = (TextView) rootView.findViewById(R.id.btnCancel);
            btnCancel.setText(item.cancelButtonText);
            btnCancel.setOnClickListener(cancelClickListener);
            btnCancel.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void dismiss() {
        // Both click listeners end here, so every button tap records this event with an empty
        // label and value 0 before the sheet closes.
        AnalyticsTracker.getInstance().logEvent("migration", "promo_dismissed", "", 0l);
        super.dismiss();
    }

}

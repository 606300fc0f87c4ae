/*
 * Builds the premium benefits screen. It inflates a layout and fills in text from the premium feed
 * held by the inherited application object: the header title, the footer, a header image with a
 * dark bottom fade, a restore link for logged-out users and button text chosen by premium state.
 * It then hands a vertical RecyclerView a list of benefit rows with dividers at each end. The main
 * button moves the hosting PremiumActivity's pager, and the restore link opens LoginActivity for a
 * result. The inflated view goes in the inherited fragmentView, and clicks reach the host through
 * the inherited activityListener.
 */
package app.premium;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.PremiumActivity;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.PremiumBenefitItem;
import com.bratebex.listen.model.PremiumInfoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import adapter.PremiumPackageAdapter;

import app.ui.BaseFragment;

import uk.co.freeradio.R;

public class PremiumBenefitsFragment extends BaseFragment {

    /**
     * Created anew on each onCreateView and given the benefit rows built at the end of that
     * method.
     */
    public PremiumPackageAdapter adapter;
    public RecyclerView list;

    public PremiumBenefitsFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_premium_info, container, false);
        list = (RecyclerView) fragmentView.findViewById(R.id.recItems);
        adapter = new PremiumPackageAdapter();

        // Orientation 1 is RecyclerView.VERTICAL, so the setOrientation call below sets the same
        // value again.
        final LinearLayoutManager llm = new LinearLayoutManager(getContext(), 1, false);
        llm.setOrientation(1);
        list.setHasFixedSize(false);
        list.setLayoutManager(llm);
        list.setAdapter(adapter);

        // The header, footer, image, restore link and button text are filled only when the feed
        // exists. The button listener and gold colour further down are applied either way.
        if(application != null && application.premiumInfoFeed != null) {
            TextView txtTitle = (TextView) fragmentView.findViewById(R.id.txtPremiumTitle);
            txtTitle.setText(application.premiumInfoFeed.getPremiumBenefitHeaderTitle());
            Objects.toString(application.premiumInfoFeed.getPremiumInfoItem());
            PremiumInfoItem item = application.premiumInfoFeed.getPremiumInfoItem();
            // With no info item, the footer, image, restore link and button text all keep their
            // inflated defaults.
            if(item != null) {

                TextView txtFooter = (TextView) fragmentView.findViewById(R.id.txtPremiumFooter);
                txtFooter.setText(item.premiumConversionButtonSupportText);

                String headerImageUrl = application.premiumInfoFeed.getPremiumBenefitHeaderImageUrl();
                final ImageView imgHeader = (ImageView) fragmentView.findViewById(R.id.imgHeader);
                // A null URL hides the header image with GONE instead of leaving an empty slot.
                if(headerImageUrl != null) {
                    try {
                        // Glide loads the image asynchronously and cross-fades it in, while the
                        // fade and matrix below are applied to the ImageView right away.
                        Glide.with(getActivity())
                                .load(headerImageUrl)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(imgHeader);
                        // The stops run transparent, transparent, opaque black, so the top half
                        // stays clear and the lower half darkens toward the bottom edge. A centre
                        // of 0.5 places the middle stop half way down.
                        int[] colors = {Color.parseColor("#00000000"), Color.parseColor("#00000000"), Color.parseColor("#000000")};
                        GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                        grad.setCornerRadius(0f);
                        grad.setGradientCenter(0, 0.5f);
                        imgHeader.setForeground(grad);

                        // Scales the current image matrix so the drawable's intrinsic width
                        // matches the screen width. For example, a 540 px wide drawable on a 1080
                        // px screen gives a ratio of 2.0. postScale multiplies onto any scale the
                        // matrix already holds.
                        Matrix matrix = imgHeader.getImageMatrix();
                        float imageWidth = imgHeader.getDrawable().getIntrinsicWidth();
                        float screenWidth = (float) getResources().getDisplayMetrics().widthPixels;
                        float scaleRatio = screenWidth / imageWidth;
                        matrix.postScale(scaleRatio, scaleRatio);
                        imgHeader.setImageMatrix(matrix);

                    } catch (Exception e) {
                        // Any exception in the block, including during the fade or matrix setup,
                        // clears the bitmap while leaving the view visible.
                        imgHeader.setImageBitmap(null);
                    }
                } else {
                    imgHeader.setVisibility(View.GONE);
                }

                TextView txtRestore = (TextView) fragmentView.findViewById(R.id.txtPremiumRestore);
                // Logged-out users see a localized restore link that opens login; for logged-in
                // users the link is GONE.
                if(application.isUserLoggedIn() == false) {
                    txtRestore.setVisibility(View.VISIBLE);
                    txtRestore.setText(application.getLocalizedString("premium_multi_restore"));
                    txtRestore.setOnClickListener(onLoginClick);
                } else {
                    txtRestore.setVisibility(View.GONE);
                }

                TextView txtButton = (TextView) fragmentView.findViewById(R.id.txtButtonTitle);
                // The content description adds a localized suffix to the button text, so screen
                // readers hear the label followed by that suffix.
                if(application.isUserPremiumInactive()) { // trial case
                    txtButton.setText(item.premiumConversionButtonTrialText);
                    fragmentView.findViewById(R.id.lytButton).setContentDescription(item.premiumConversionButtonTrialText + " " + 
                    	application.getLocalizedString("access_suffix_button"));
                } else {
                    txtButton.setText(item.premiumConversionButtonActivationText);
                    fragmentView.findViewById(R.id.lytButton).setContentDescription(item.premiumConversionButtonActivationText + " " + 
                    	application.getLocalizedString("access_suffix_button"));
                }
                txtButton.setTextColor(getResources().getColor(R.color.white));
            }
        }

        // Set unconditionally, so the button works even when the feed or its info item is missing.
        fragmentView.findViewById(R.id.lytButton).setOnClickListener(onUpgradeClick);
        ((CardView) fragmentView.findViewById(R.id.btnSubscribe)).setCardBackgroundColor(getResources().getColor(R.color.premium_gold));


        // Two dividers pad each end of the benefit rows, and a row's position picks its type. With
        // three benefits the rows are TOP, MIDDLE, BOTTOM, seven items in all. One benefit gives
        // only TOP, two give TOP and BOTTOM, and an empty list leaves just the four dividers.
        ArrayList<PageItem> items = new ArrayList<PageItem>();
        items.add(new PageItem(PageItemType.DIVIDER));
        items.add(new PageItem(PageItemType.DIVIDER));
        List<PremiumBenefitItem> portabilities = application.premiumInfoFeed.getPremiumBenefits();
        for(int i=0; i<portabilities.size(); i++) {
            if(i == 0) {
                items.add(new PageItem(PageItemType.BENEFIT_PREMIUM_TOP, portabilities.get(i)));
            } else if(i == portabilities.size() - 1) {
                items.add(new PageItem(PageItemType.BENEFIT_PREMIUM_BOTTOM, portabilities.get(i)));
            } else {
                items.add(new PageItem(PageItemType.BENEFIT_PREMIUM_MIDDLE, portabilities.get(i)));
            }
        }
        items.add(new PageItem(PageItemType.DIVIDER));
        items.add(new PageItem(PageItemType.DIVIDER));
        adapter.submitList(items);

        return fragmentView;
    }

    /**
     * Does nothing unless a listener is set and it is a PremiumActivity, whose pager is then moved
     * to item index 1.
     */
    public View.OnClickListener onUpgradeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(activityListener != null) {
                if(activityListener instanceof PremiumActivity) {
                    ((PremiumActivity) activityListener).pager.setCurrentItem(1);
                }
            }
        }
    };

    public View.OnClickListener onLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sets the fromSettings and showPremiumFlow extras to true and starts LoginActivity
            // for a result with request code 1234, so the result comes back to this fragment.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("fromSettings", true);
            intent.putExtra("showPremiumFlow", true); // used when user attempts to restore Premium subscription
            startActivityForResult(intent, 1234);
        }
    };


}

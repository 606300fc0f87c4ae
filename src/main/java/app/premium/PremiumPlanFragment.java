/*
 * Builds the premium plan screen. It fills the footer, button and title text from the
 * application's premium feed and rewrites the terms text so its links open in BrowserActivity. It
 * also shows a list made of a title row, the premium package and a divider. refreshItems rebuilds
 * that list both at view creation and after a package row is clicked, because the adapter forwards
 * package clicks to onPackageClick. The main button asks the hosting PremiumActivity to purchase.
 * termsUrl is recorded while the terms text is built, so TermsLinkSpan can tell the terms link
 * apart from any other link.
 */
package app.premium;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.activity.BrowserActivity;
import com.bratebex.listen.controller.activity.PremiumActivity;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.PremiumInfoItem;
import com.bratebex.listen.model.RevenueCatManager;

import java.util.ArrayList;
import java.util.Objects;

import adapter.PremiumPackageAdapter;

import app.ui.BaseFragment;

import uk.co.freeradio.R;

public class PremiumPlanFragment extends BaseFragment {

    public PremiumPackageAdapter adapter;
    public RecyclerView list;

    /**
     * Holds the terms URL read during view creation. It stays null if that read throws, and then
     * every link gets the privacy title.
     */
    public String termsUrl = null;

    public PremiumPlanFragment() {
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
        fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_premium_plan, container, false);
        list = (RecyclerView) fragmentView.findViewById(R.id.recItems);
        adapter = new PremiumPackageAdapter();

        final LinearLayoutManager llm = new LinearLayoutManager(getContext(), 1, false);
        llm.setOrientation(1);
        list.setHasFixedSize(false);
        list.setLayoutManager(llm);
        list.setAdapter(adapter);
        // Set right after the adapter is created, so package rows bound by the adapter can report
        // clicks here.
        adapter.packageClickListener = onPackageClick;

        if(application != null && application.premiumInfoFeed != null) {
            PremiumInfoItem item = application.premiumInfoFeed.getPremiumInfoItem();
            if(item != null) {
                TextView txtFooter = (TextView) fragmentView.findViewById(R.id.txtPremiumFooter);
                txtFooter.setText(item.premiumConversionButtonSupportText);

                TextView txtButton = (TextView) fragmentView.findViewById(R.id.txtButtonTitle);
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

                // finally get model from application and populate views
                Objects.toString(application.premiumInfoFeed.getPremiumInfoItem());
                TextView txtTitle = (TextView) fragmentView.findViewById(R.id.txtPremiumTitle);
                txtTitle.setText(application.premiumInfoFeed.getPremiumBenefitHeaderTitle());

                // T&Cs get assembled into a single string
                TextView txtTerms = (TextView) fragmentView.findViewById(R.id.txtPremiumTermsInfo);
                // The localized text is HTML holding #TERMS_URL# and #PRIVACY_URL# placeholders,
                // which are swapped for the real URLs.
                String htmlString = application.getLocalizedString("premium_dialog_terms_info");
                // Replace the terms & policy Urls
                try {
                    termsUrl = application.getTermsUrl();
                    htmlString = htmlString.replace("#TERMS_URL#", termsUrl);
                    htmlString = htmlString.replace("#PRIVACY_URL#", application.getPrivacyUrl());
                } catch (Exception e) {
                }
                txtTerms.setText(Html.fromHtml(htmlString));
                txtTerms.setTextColor(this.application.getResources().getColor(R.color.white));
                // LinkMovementMethod is what lets clickable spans in a TextView receive taps.
                txtTerms.setMovementMethod(LinkMovementMethod.getInstance());
                // Enable the Urls
                Spannable text = null;
                // Html.fromHtml turns anchors into URLSpans. The text is copied and every span is
                // cleared, styling included. Each old URLSpan range then gets a TermsLinkSpan for
                // the same URL, so taps open the in-app browser instead of the default URL
                // handling.
                if (txtTerms.getText() instanceof Spannable) {
                    final int end = txtTerms.getText().length();
                    text = (Spannable) txtTerms.getText();
                    URLSpan[] spans = text.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(txtTerms.getText());
                    ssb.clearSpans();
                    for (int i = 0, length = spans.length; i < length; ++i) {
                        URLSpan span = spans[i];
                        TermsLinkSpan newSpan = new TermsLinkSpan(span.getURL());
                        ssb.setSpan(newSpan, text.getSpanStart(span), text.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    txtTerms.setText(ssb);
                }


            }
        }

        // onBackClick starts the purchase through the hosting PremiumActivity.
        fragmentView.findViewById(R.id.lytButton).setOnClickListener(onBackClick);
        ((CardView) fragmentView.findViewById(R.id.btnSubscribe)).setCardBackgroundColor(getResources().getColor(R.color.premium_gold));

        // refreshItems reads the feed and its info item with no null checks, so both must exist at
        // this point.
        refreshItems();

        return fragmentView;
    }

    /**
     * Rebuilds the whole list on each call. The title uses the trial-not-used text for
     * inactive-premium users and the trial-used text for others. Then come the package from
     * getPremiumPackage as the selected row and a trailing divider, and submitList hands the list
     * to the adapter.
     */
    public void refreshItems() {
        ArrayList<PageItem> items = new ArrayList<PageItem>();
        // title
        PremiumInfoItem item = application.premiumInfoFeed.getPremiumInfoItem();
        if(application.isUserPremiumInactive()) {
            items.add(new PageItem(PageItemType.TITLE, item.premiumMultiOfferTrialNotUsedText));
        } else {
            items.add(new PageItem(PageItemType.TITLE, item.premiumMultiOfferTrialUsedText));
        }

        // packages
        final com.revenuecat.purchases.Package premiumPackage = RevenueCatManager.getInstance().getPremiumPackage();
        Objects.toString(premiumPackage);
        items.add(new PageItem(PageItemType.PACKAGE_PREMIUM_SELECTED, premiumPackage));
        items.add(new PageItem(PageItemType.DIVIDER));

        adapter.submitList(items);
    }

    public View.OnClickListener onBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(activityListener != null) {
                if(activityListener instanceof PremiumActivity) {
                    ((PremiumActivity) activityListener).purchasePremium();
                }
            }
        }
    };

    /**
     * Takes the place of each URLSpan in the terms text and keeps the URL it opens.
     */
    public final class TermsLinkSpan extends ClickableSpan
    {
        public String url = null;

        // Constructor
        public TermsLinkSpan(String url)
        {
            super();
            this.url = url;
        }

        @Override
        public void onClick(View tv)
        {
            // Opens the URL in BrowserActivity with controls hidden and appTint on. The title is
            // the terms label when the URL equals termsUrl and the privacy label for any other
            // URL.
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("showControls", false);

            if (this.url.equals(termsUrl)) {
                intent.putExtra("title", application.getLocalizedString("settings_account_terms"));
            }
            else {
                intent.putExtra("title", application.getLocalizedString("settings_account_privacy"));
            }

            intent.putExtra("appTint", true);
            startActivity(intent);
        }
    }


    public View.OnClickListener onPackageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag is cast to a Package, so package views must carry one. After
            // it becomes the current package in RevenueCatManager, the list is rebuilt.
            com.revenuecat.purchases.Package pack = (com.revenuecat.purchases.Package) v.getTag();
            RevenueCatManager.getInstance().setCurrentPackage(pack);
            refreshItems();
        }
    };

}

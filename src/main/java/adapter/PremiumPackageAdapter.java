/*
 * Builds a premium purchase screen from page items: titles, subscription package buttons, benefit
 * rows and padding dividers. As a ListAdapter it takes its list through submitList and uses
 * PageItemDiffCallback to work out which rows changed, with getItem reading from the list last
 * submitted. Package rows get price, period and saving texts from the RevenueCatManager singleton
 * and choose which labels to show from the product's billing period and from how many packages
 * exist. The tapped package reaches packageClickListener as the button's tag. getItemViewType and
 * onCreateViewHolder must map each type to the layout that onBindViewHolder expects for its cast.
 */
package adapter;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.RevenueCatManager;
import com.android.billingclient.api.SkuDetails;

import analytics2.PageItemDiffCallback;

import uk.co.freeradio.R;

public final class PremiumPackageAdapter
        extends ListAdapter<PageItem, RecyclerView.ViewHolder> {

    /**
     * Holds the heading row's text.
     */
    public static final class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtTitle);
        }
    }

    /**
     * Shared by the plain and the selected package layouts, so both must contain every ID looked
     * up here. As an inner class, each holder keeps a reference to its adapter.
     */
    public final class PackageViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout button;
        public TextView tag;
        public TextView period;
        public TextView pricePerMonth;
        public TextView saving;
        public TextView price;

        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.lytButton);
            tag = itemView.findViewById(R.id.txtPackageTag);
            period = itemView.findViewById(R.id.txtPackageDuration);
            pricePerMonth = itemView.findViewById(R.id.txtPackagePricePerMonth);
            saving = itemView.findViewById(R.id.txtPackageSaving);
            price = itemView.findViewById(R.id.txtPackagePrice);
            button = itemView.findViewById(R.id.lytButton);
        }
    }

    /**
     * Used for the top, middle and bottom benefit layouts alike; the three differ only in the
     * layout inflated.
     */
    public final class BenefitViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView description;
        public ImageView icon;

        public BenefitViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtBenefitTitle);
            description = itemView.findViewById(R.id.txtBenefitDescription);
            icon = itemView.findViewById(R.id.imgBenefit);
        }
    }

    public static final class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Context for Glide image loads.
     */
    public ListenMainApplication app = ListenMainApplication.getInstance();

    /**
     * Receives package button clicks; the clicked view's tag is the bound premium package.
     */
    public View.OnClickListener packageClickListener;

    /**
     * The diff callback decides item identity and content equality each time a new list is
     * submitted.
     */
    public PremiumPackageAdapter() {
        super(new PageItemDiffCallback());
    }

    @Override
    public final int getItemViewType(int position) {
        // The type enum's int value selects the layout in onCreateViewHolder.
        return getItem(position).type.getValue();
    }

    @Override
    public final void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder vh,
            int position) {
        final PageItem item = getItem(position);
        switch (item.type) {
            // Selected and unselected packages bind the same way; only the layout chosen in
            // onCreateViewHolder tells them apart.
            case PACKAGE_PREMIUM:
            case PACKAGE_PREMIUM_SELECTED: {
                final PackageViewHolder viewHolder = (PackageViewHolder) vh;
                final ListenMainApplication app = ListenMainApplication.getInstance();
                final SkuDetails product = item.premiumPackage.getProduct();

                // This count decides below whether the tag and saving labels appear; for example,
                // with a count of 1 a yearly row hides its tag and saving and shows only the
                // per-month price.
                final int count = RevenueCatManager.getInstance().countPremiumPackages();

                // The period is an ISO 8601 duration as reported by Play Billing: P1W is one week,
                // P1M one month, P1Y one year. Weekly rows hide both the tag and the per-month
                // line.
                if (product.getSubscriptionPeriod().equals("P1W")) {
                    viewHolder.tag.setVisibility(View.GONE);
                    viewHolder.pricePerMonth.setVisibility(View.GONE);
                }
                else if (product.getSubscriptionPeriod().equals("P1M")) {
                    viewHolder.tag.setText(app.getLocalizedString("premium_multi_popular"));
                    // show the tag only when more than one sku is showing
                    viewHolder.tag.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
                    viewHolder.pricePerMonth.setVisibility(View.GONE);
                    viewHolder.saving.setVisibility(View.GONE);
                }
                else if (product.getSubscriptionPeriod().equals("P1Y")) {
                    viewHolder.tag.setText(app.getLocalizedString("premium_multi_best_value"));
                    // show the tag only when more than one sku is showing
                    viewHolder.tag.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
                    viewHolder.pricePerMonth.setVisibility(View.VISIBLE);
                    // show saving info only when more than one sku is showing
                    viewHolder.saving.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
                }
                else {
                    viewHolder.tag.setVisibility(View.GONE);
                    viewHolder.pricePerMonth.setVisibility(View.GONE);
                    viewHolder.pricePerMonth.setVisibility(View.VISIBLE);
                    // show saving info only when more than one sku is showing
                    viewHolder.saving.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
                }

                // All four texts are set whatever visibility the branch above chose, so hidden
                // views still hold this package's values.
                viewHolder.pricePerMonth.setText(RevenueCatManager.getInstance().getPricePerMonth(product));
                viewHolder.price.setText(RevenueCatManager.getInstance().getPriceTotal(product));
                // The period text is built from the same subscription period string tested above.
                viewHolder.period.setText(RevenueCatManager.getInstance().getPeriodText(item.premiumPackage.getProduct().getSubscriptionPeriod()));
                viewHolder.saving.setText(RevenueCatManager.getInstance().getPriceSaving(product));

                // The tag carries the whole premium package, not just its product, to the click
                // listener.
                viewHolder.button.setTag(item.premiumPackage);
                viewHolder.button.setOnClickListener(packageClickListener);

                break;
            }
            case BENEFIT_PREMIUM_TOP:
            case BENEFIT_PREMIUM_BOTTOM:
            case BENEFIT_PREMIUM_MIDDLE: {
                final BenefitViewHolder viewHolder = (BenefitViewHolder)vh;
                viewHolder.title.setText(item.premiumBenefit.title);
                viewHolder.description.setText(item.premiumBenefit.description);
                // Each bind starts a new icon load; Glide's into() replaces any earlier request on
                // the recycled image view.
                Glide.with(app)
                        .load(item.premiumBenefit.iconUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(viewHolder.icon);
                break;
            }
            case TITLE: {
                final TitleViewHolder viewHolder = (TitleViewHolder)vh;
                viewHolder.title.setText(item.title);
                break;
            }
            // Divider rows have nothing to bind.
            default:
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {
        // Each type inflates its own layout with attachToRoot false; the two package types share
        // one holder, and so do the three benefit types.
        if (viewType == PageItemType.TITLE.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_package_title, parent, false);
            return new TitleViewHolder(view);
        }
        else if (viewType == PageItemType.PACKAGE_PREMIUM.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_package, parent, false);
            return new PackageViewHolder(view);
        }
        else if (viewType == PageItemType.PACKAGE_PREMIUM_SELECTED.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_package_selected, parent, false);
            return new PackageViewHolder(view);
        }
        else if (viewType == PageItemType.BENEFIT_PREMIUM_TOP.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_benefit_top, parent, false);
            return new BenefitViewHolder(view);
        }
        else if (viewType == PageItemType.BENEFIT_PREMIUM_MIDDLE.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_benefit_middle, parent, false);
            return new BenefitViewHolder(view);
        }
        else if (viewType == PageItemType.BENEFIT_PREMIUM_BOTTOM.getValue()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_benefit_bottom, parent, false);
            return new BenefitViewHolder(view);
        }
        else if (viewType == PageItemType.DIVIDER.getValue()) {
            // The divider is a padding row with no views to hold.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_padding_16dp, parent, false);
            return new DividerViewHolder(view);
        }
        else return null;
    }

    /**
     * No row here starts work on attach, so this and the three lifecycle overrides below do
     * nothing.
     */
    @Override
    public final void onViewAttachedToWindow(
            @NonNull RecyclerView.ViewHolder viewHolder) {
        // no-op
    }

    @Override
    public final void onViewDetachedFromWindow(
            @NonNull RecyclerView.ViewHolder viewHolder) {
        // no-op
    }

    @Override
    public final void onAttachedToRecyclerView(
            @NonNull RecyclerView recyclerView) {
        // no-op
    }

    @Override
    public final void onDetachedFromRecyclerView(
            @NonNull RecyclerView recyclerView) {
        // no-op
    }
}

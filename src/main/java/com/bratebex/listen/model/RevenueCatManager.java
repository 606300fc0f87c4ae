/*
 * Wraps the RevenueCat Purchases SDK for the app. init configures the shared SDK instance and
 * starts two asynchronous support checks. Login, purchase, restore, offerings and SKU calls each
 * run one SDK request, and its callback first caches the result in a field and then passes it to
 * every registered RevenueCatListener. Read-only helpers answer from that cached state
 * (subscription status, the current offering's packages, the selected package) and format prices,
 * savings and periods for display. init must run with a non-null key first, since every other
 * SDK-calling method returns silently while apiKey is null.
 */
package com.bratebex.listen.model;

import android.app.Activity;
import android.widget.Toast;

import com.bratebex.listen.controller.ListenMainApplication;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PackageType;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.Store;
import com.revenuecat.purchases.interfaces.GetSkusResponseListener;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RevenueCatManager {

    private static final String TAG = RevenueCatManager.class.getSimpleName();

    // Constants
    private static final String ENTITLEMENT = "premium";
    /**
     * Fallback SKU returned by getPremiumSku when the current offering yields no product.
     */
    private static final String PREMIUM_SKU = "premium";
    /**
     * Number of asynchronous support answers (billing and subscriptions) that init waits for
     * before telling listeners it is done.
     */
    private static final int SUPPORT_CHECKS = 2;
    /**
     * Subscriber attribute keys sent through setAttributes; the user id key is filled by init and
     * login and blanked by logout.
     */
    private static final String SHEPHERD_USER_ID_TAG = "shepherd_user_id";
    private static final String BRAND_CODE_TAG = "brandcode";

    // Globals
    private static RevenueCatManager instance;
    /**
     * Stays null until init receives a key; the SDK-calling methods check it and do nothing while
     * it is null, because Purchases has not been configured then.
     */
    private String apiKey = null;
    private ListenMainApplication app;
    /**
     * CopyOnWriteArrayList lets a listener add or remove listeners from inside a callback without
     * disturbing the loop that is dispatching to it.
     */
    private CopyOnWriteArrayList<RevenueCatListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Both flags start false and are set by the callbacks started in init; isSubscriptionSupported
     * needs both true.
     */
    private boolean billingSupported = false;
    private boolean subscriptionsSupported = false;

    /**
     * Counts support answers received since the last init; init resets it so a repeated init again
     * waits for two fresh answers.
     */
    private int supportChecks = 0;

    /**
     * Last results from SDK callbacks, kept so getters and formatting helpers can answer
     * synchronously; each stays null until its request succeeds.
     */
    private List<SkuDetails> currentSkus;
    private Offerings currentOfferings;
    private Offering currentOffering;

    private PurchaserInfo currentPurchaserInfo;
    private Purchase currentPurchase;
    /**
     * Package the user has chosen; set by setCurrentPackage or defaulted to the monthly package
     * once offerings load, and compared by isSelected.
     */
    private com.revenuecat.purchases.Package currentPackage;

    /**
     * Creates the single instance on first use; later calls return the same object, so cached
     * purchase state is shared across the app.
     */
    public static RevenueCatManager getInstance() {
        if (instance == null) {
            instance = new RevenueCatManager();
        }

        return instance;
    }

    private RevenueCatManager() {
        // Captures the application object once, so ListenMainApplication.instance must already be
        // set when getInstance is first called; settings and localized strings are read through it
        // later.
        app = (ListenMainApplication)ListenMainApplication.instance;
    }

    public void init(String apiKey, String brandCode) {

        Purchases.setDebugLogsEnabled(true);

        // A stored user id decides between configuring Purchases with that id as the app user or
        // anonymously; the brand code attribute is sent either way.
        String userId = app.settings.getString("userIdv9");

        this.apiKey = apiKey;

        if (this.apiKey != null) {
            if (userId != null) {

                HashMap<String, String> attributes = new HashMap<>();
                attributes.put(SHEPHERD_USER_ID_TAG, userId);
                attributes.put(BRAND_CODE_TAG, brandCode);

                // configure must run before getSharedInstance can be used, which is why attributes
                // are set only after it.
                Purchases.configure(app, this.apiKey, userId);
                Purchases.getSharedInstance().setAttributes(attributes);

            } else {

                HashMap<String, String> attributes = new HashMap<>();
                attributes.put(BRAND_CODE_TAG, brandCode);

                Purchases.configure(app, this.apiKey);
                Purchases.getSharedInstance().setAttributes(attributes);

            }

            // The two checks may answer in either order; each callback counts itself and whichever
            // arrives second fires onInitComplete.
            supportChecks = 0;

            Purchases.isBillingSupported(app, isSupported -> onBillingSupportedChanged(isSupported));

            Purchases.isFeatureSupported("subscriptions", app, isSupported -> onSubscriptionsSupportedChanged(isSupported));

        }

    }

    /**
     * Attaches the user id and brand code as attributes, then switches the SDK to that user with
     * identify; a null userId does nothing. Failures go to onRestoreError because the listener
     * interface has no login error callback.
     */
    public void login(String userId, String brandCode) {

        if (apiKey == null) {
            return;
        }

        if (userId != null) {

            HashMap<String, String> attributes = new HashMap<>();
            attributes.put(SHEPHERD_USER_ID_TAG, userId);
            attributes.put(BRAND_CODE_TAG, brandCode);

            Purchases.getSharedInstance().setAttributes(attributes);

            Purchases.getSharedInstance().identify(userId, new ReceivePurchaserInfoListener() {
                @Override
                public void onError(PurchasesError purchasesError) {
                    onRestoreError(purchasesError);
                }

                @Override
                public void onReceived(PurchaserInfo purchaserInfo) {
                    currentPurchaserInfo = purchaserInfo;
                    onLogin(purchaserInfo);
                }
            });

        }

    }

    public void logout() {

        if (apiKey == null) {
            return;
        }

        // The user id attribute is blanked while the identified user is still current, then reset
        // moves the SDK to an anonymous user; the cached fields here keep their values.
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(SHEPHERD_USER_ID_TAG, "");

        Purchases.getSharedInstance().setAttributes(attributes);
        Purchases.getSharedInstance().reset();

    }

    public void makePurchase(Activity activity, com.revenuecat.purchases.Package packageToBuy) {

        if (apiKey == null) {
            return;
        }

        if (packageToBuy == null) {
            Toast.makeText(activity, "Error: No package defined", Toast.LENGTH_LONG).show();
        }

        // The result arrives asynchronously; on success the purchase and purchaser info are cached
        // before listeners run, so they can read getPurchase and isSubscribed straight away.
        try {
            Purchases.getSharedInstance().purchasePackage(activity, packageToBuy, new MakePurchaseListener() {
                @Override
                public void onCompleted(Purchase purchase, PurchaserInfo purchaserInfo) {
                    currentPurchase = purchase;
                    currentPurchaserInfo = purchaserInfo;

                    onPurchase(purchase, purchaserInfo);
                }

                @Override
                public void onError(PurchasesError purchasesError, boolean b) {
                    onPurchaseError(purchasesError, b);
                }
            });

        } catch (Exception e) {
            // An exception thrown by the call itself is reported as onPurchaseError with a null
            // error and false, so listeners must accept a null PurchasesError.
            e.printStackTrace();

            onPurchaseError(null, false);
        }

    }

    /**
     * Asks the SDK to restore the current user's store purchases; the refreshed purchaser info
     * replaces the cache before onRestore listeners run.
     */
    public void restorePurchases() {

        if (apiKey == null) {
            return;
        }

        Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
            @Override
            public void onError(PurchasesError purchasesError) {
                onRestoreError(purchasesError);
            }

            @Override
            public void onReceived(PurchaserInfo purchaserInfo) {
                currentPurchaserInfo = purchaserInfo;
                onRestore(purchaserInfo);
            }
        });

    }

    /**
     * Refreshes the cached purchaser info quietly: no listener is told, and on error the previous
     * cache is kept, so isSubscribed reflects the old data until the callback arrives.
     */
    public void updatePurchaserInfo() {

        if (apiKey == null) {
            return;
        }

        Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {
            @Override
            public void onError(PurchasesError purchasesError) {
            }

            @Override
            public void onReceived(PurchaserInfo purchaserInfo) {
                currentPurchaserInfo = purchaserInfo;
            }
        });

    }

    /**
     * Fetches subscription SKU details for productIds; the list is cached for getSubscriptions
     * before onSubscriptions listeners see it.
     */
    public void checkSubscriptions(List<String> productIds) {

        if (apiKey == null) {
            return;
        }

        Purchases.getSharedInstance().getSubscriptionSkus(productIds, new GetSkusResponseListener() {
            @Override
            public void onError(PurchasesError purchasesError) {
                onSubscriptionsError(purchasesError);
            }

            @Override
            public void onReceived(List<SkuDetails> list) {
                currentSkus = list;
                onSubscriptions(list);
            }
        });

    }

    public void checkOfferings() {

        if (apiKey == null) {
            return;
        }

        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onError(PurchasesError purchasesError) {
                onOfferingsError(purchasesError);
            }

            @Override
            public void onReceived(Offerings offerings) {
                currentOfferings = offerings;

                // The current offering and default package are set before listeners run, so a
                // listener can call getPremiumPackages or isSelected at once; null offerings leave
                // both unchanged, but listeners are still told.
                if (currentOfferings != null) {
                    currentOffering = currentOfferings.getCurrent();

                    setDefaultPackage();
                }

                onOfferings(offerings);
            }
        });

    }

    /**
     * Skips a listener that is already registered (by equals), so each one is called once per
     * event.
     */
    public void addEventListener(RevenueCatListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEventListener(RevenueCatListener listener) {
        listeners.remove(listener);
    }

    /**
     * True only when purchaser info is cached and its premium entitlement is active; any exception
     * while looking the entitlement up is swallowed and reads as false.
     */
    public boolean isSubscribed() {

        try {
            if (currentPurchaserInfo != null) {
                return currentPurchaserInfo.getEntitlements().get(ENTITLEMENT).isActive();
            }
        } catch (Exception e) {
        }

        return false;

    }

    /**
     * Looks only at active entitlements: true when the premium one is active and came from the
     * Play Store, false when nothing is cached, when it is inactive, or when it came from another
     * store.
     */
    public boolean isPlayStorePurchase() {

        if (currentPurchaserInfo != null) {

            EntitlementInfos entitlements = currentPurchaserInfo.getEntitlements();

            if (entitlements != null) {

                Map<String, EntitlementInfo> activeEntitlements = entitlements.getActive();

                if (activeEntitlements != null) {

                    if (activeEntitlements.containsKey(ENTITLEMENT)) {

                        EntitlementInfo entitlementInfo = activeEntitlements.get(ENTITLEMENT);

                        if (entitlementInfo != null) {
                            return (entitlementInfo.getStore().equals(Store.PLAY_STORE));
                        }

                    }

                }

            }

        }

        return false;

    }

    /**
     * Both support answers from init must have been true; until they arrive the flags are still
     * false.
     */
    public boolean isSubscriptionSupported() {
        return billingSupported && subscriptionsSupported;
    }

    public List<SkuDetails> getSubscriptions() {
        return currentSkus;
    }

    public Offerings getProducts() {
        return currentOfferings;
    }

    public Purchase getPurchase() {
        return currentPurchase;
    }

    public PurchaserInfo getPurchaserInfo() {
        return currentPurchaserInfo;
    }

    /**
     * SKU of the first package in the current offering, falling back to PREMIUM_SKU when there is
     * no offering, no package or no product.
     */
    public String getPremiumSku() {

        if (currentOffering != null) {

            List<com.revenuecat.purchases.Package> availableProducts = currentOffering.getAvailablePackages();

            if (availableProducts != null) {

                if (availableProducts.size() > 0) {

                    SkuDetails skuDetails = availableProducts.get(0).getProduct();

                    if (skuDetails != null) {
                        return skuDetails.getSku();
                    }

                }

            }

        }

        return PREMIUM_SKU;
    }

    public int countPremiumPackages() {
        if (currentOffering != null) {
            return currentOffering.getAvailablePackages().size();
        } else {
            return 0;
        }
    }

    /**
     * Returns an empty list instead of null when no offering is loaded, so callers can loop
     * without a check.
     */
    public List<com.revenuecat.purchases.Package> getPremiumPackages() {
        if (currentOffering != null) {
            return currentOffering.getAvailablePackages();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * First package of the current offering, or null; it is the package whose SKU getPremiumSku
     * reports.
     */
    public com.revenuecat.purchases.Package getPremiumPackage() {

        if (currentOffering != null) {

            List<com.revenuecat.purchases.Package> availablePackages = currentOffering.getAvailablePackages();

            if (availablePackages != null) {

                if (availablePackages.size() > 0) {
                    return availablePackages.get(0);
                }

            }

        }

        return null;
    }

    /**
     * Product of the first MONTHLY package, or null when there is none; getPriceSaving uses it as
     * the base monthly price.
     */
    private SkuDetails getMonthlyProduct() {

        List<com.revenuecat.purchases.Package> packages = getPremiumPackages();

        for (com.revenuecat.purchases.Package pkg : packages) {

            if (pkg.getPackageType() == PackageType.MONTHLY) {
                return pkg.getProduct();
            }

        }

        return null;
    }

    /**
     * Takes an amount in micros (millionths of a currency unit) and formats it as currency for the
     * device locale, then turns commas into dots. For example, 4,999,166.67 micros gives
     * 4.99916667, which shows as $5.00 in a US locale and as 5.00 € instead of 5,00 € in a German
     * one.
     */
    private String getPriceText(double price) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
        String number = formatter.format(price / 1000000.0).replace(",", ".");

        return number;
    }

    /**
     * Divides the SKU's micros price by the number of months in its ISO 8601 period and appends
     * the localized per-month suffix. For example, P1Y at 59,990,000 micros gives 4,999,166.67
     * micros, shown as $5.00 in a US locale. Any other period, such as P1W, gets fixed placeholder
     * text instead of a computed price.
     */
    public String getPricePerMonth(SkuDetails skuDetails) {

        String pricePerMonth;
        String period = skuDetails.getSubscriptionPeriod();
        long price = skuDetails.getPriceAmountMicros();

        if (period.equals("P1M")) {
            pricePerMonth = getPriceText(price / 1);
        } else if (period.equals("P2M")) {
            pricePerMonth = getPriceText(price / 2.0);
        } else if (period.equals("P3M")) {
            pricePerMonth = getPriceText(price / 3.0);
        } else if (period.equals("P6M")) {
            pricePerMonth = getPriceText(price / 6.0);
        } else if (period.equals("P1Y")) {
            pricePerMonth = getPriceText(price / 12.0);
        } else {
            pricePerMonth = "\u00a3??.??";
        }

        pricePerMonth = pricePerMonth + " / " + app.getLocalizedString("premium_multi_month");

        return pricePerMonth;

    }

    public String getPriceTotal(SkuDetails skuDetails) {
        return skuDetails.getPrice();
    }

    /**
     * Compares this SKU's per-month share with the monthly product's price using long division, so
     * both the share and the percentage truncate toward zero, and Math.abs keeps only the
     * magnitude. For example, P1Y at 59,990,000 against a monthly price of 9,990,000:
     * 59,990,000/12 = 4,999,166, minus 9,990,000 = -4,990,834, and times 100 divided by 9,990,000
     * = -49, shown as 49%.
     */
    public String getPriceSaving(SkuDetails skuDetails) {

        long percentage = 0;
        long price = skuDetails.getPriceAmountMicros();

        SkuDetails monthlyProduct = getMonthlyProduct();

        // With no monthly product, or for a period not listed below, percentage stays 0 and the
        // text shows 0%; a monthly price of zero would make the division throw
        // ArithmeticException.
        if (monthlyProduct != null) {

            String period = skuDetails.getSubscriptionPeriod();
            long baseMonthPrice = monthlyProduct.getPriceAmountMicros();

            if (period.equals("P1M")) {
                percentage = ((price / 1) - baseMonthPrice) * 100L / baseMonthPrice;
            } else if (period.equals("P2M")) {
                percentage = ((price / 2) - baseMonthPrice) * 100L / baseMonthPrice;
            } else if (period.equals("P3M")) {
                percentage = ((price / 3) - baseMonthPrice) * 100L / baseMonthPrice;
            } else if (period.equals("P6M")) {
                percentage = ((price / 6) - baseMonthPrice) * 100L / baseMonthPrice;
            } else if (period.equals("P1Y")) {
                percentage = ((price / 12) - baseMonthPrice) * 100L / baseMonthPrice;
            }

        }


        String saving = app.getLocalizedString("premium_multi_save") + " " + Math.abs(percentage) + "%";

        return saving;

    }

    /**
     * Joins the error's message with its code's enum constant name in square brackets;
     * purchasesError must not be null, and makePurchase can report a null one.
     */
    public String getErrorText(PurchasesError purchasesError) {

        return new StringBuilder(purchasesError.getMessage()).append(" [").append(purchasesError.getCode().name()).append("]").toString();

    }

    /**
     * Maps an ISO 8601 period to localized text. The fixed periods use their own strings, and
     * P4W2D is treated as 30 days. Anything else has its non-digits stripped and the digits put in
     * the #DAYS# slot, so P14D gives 14.
     */
    public String getPeriodText(String period) {
        String text;

        if (period.equals("P1W")) {
            text = app.getLocalizedString("premium_multi_1_week");
        } else if (period.equals("P1M")) {
            text = app.getLocalizedString("premium_multi_1_month");
        } else if (period.equals("P2M")) {
            text = app.getLocalizedString("premium_multi_2_month");
        } else if (period.equals("P3M")) {
            text = app.getLocalizedString("premium_multi_3_month");
        } else if (period.equals("P6M")) {
            text = app.getLocalizedString("premium_multi_6_month");
        } else if (period.equals("P1Y")) {
            text = app.getLocalizedString("premium_multi_1_year");
        } else if (period.equals("P4W2D")) {
            period = "30";
            text = app.getLocalizedString("premium_multi_days").replace("#DAYS#", period);
        } else {
            period = period.replaceAll("[^0-9]", "");
            text = app.getLocalizedString("premium_multi_days").replace("#DAYS#", period);
        }

        return text;
    }

    /**
     * Compares references, so only the exact Package object given to setCurrentPackage or picked
     * by setDefaultPackage counts as selected; pass objects taken from getPremiumPackages.
     */
    public boolean isSelected(com.revenuecat.purchases.Package item) {
        return currentPackage == item;
    }

    public void setCurrentPackage(com.revenuecat.purchases.Package pkg) {
        currentPackage = pkg;
    }

    /**
     * Selects the current offering's MONTHLY package; if there are several, the last one wins, and
     * if there is none or no offering is loaded, the previous selection stays.
     */
    public void setDefaultPackage() {

        if (currentOffering != null) {

            List<com.revenuecat.purchases.Package> packages = currentOffering.getAvailablePackages();

            for (com.revenuecat.purchases.Package pkg : packages) {

                if (pkg.getPackageType() == PackageType.MONTHLY) {
                    currentPackage = pkg;
                }

            }

        }

    }

    /**
     * Each helper below forwards one event to every registered listener in registration order, on
     * whichever thread delivered the SDK callback.
     */
    private void onInitComplete(boolean billingSupported, boolean subscriptionsSupported) {
        for (RevenueCatListener listener : listeners) {
            listener.onInitComplete(billingSupported, subscriptionsSupported);
        }
    }

    private void onLogin(PurchaserInfo purchaserInfo) {
        for (RevenueCatListener listener : listeners) {
            listener.onLogin(purchaserInfo);
        }
    }

    private void onOfferings(Offerings offerings) {
        for (RevenueCatListener listener : listeners) {
            listener.onOfferings(offerings);
        }
    }

    private void onOfferingsError(PurchasesError purchasesError) {
        for (RevenueCatListener listener : listeners) {
            listener.onOfferingsError(purchasesError);
        }
    }

    private void onPurchase(Purchase purchase, PurchaserInfo purchaserInfo) {
        for (RevenueCatListener listener : listeners) {
            listener.onPurchase(purchase, purchaserInfo);
        }

    }

    private void onPurchaseError(PurchasesError purchasesError, boolean b) {
        for (RevenueCatListener listener : listeners) {
            listener.onPurchaseError(purchasesError, b);
        }

    }

    private void onRestore(PurchaserInfo purchaserInfo) {
        for (RevenueCatListener listener : listeners) {
            listener.onRestore(purchaserInfo);
        }

    }

    private void onRestoreError(PurchasesError purchasesError) {
        for (RevenueCatListener listener : listeners) {
            listener.onRestoreError(purchasesError);
        }

    }

    private void onSubscriptions(List<SkuDetails> list) {
        for (RevenueCatListener listener : listeners) {
            listener.onSubscriptions(list);
        }

    }

    private void onSubscriptionsError(PurchasesError purchasesError) {
        for (RevenueCatListener listener : listeners) {
            listener.onSubscriptionsError(purchasesError);
        }

    }

    /**
     * Stores the flag, snapshots both flags, then counts this answer; only the answer that brings
     * the count to SUPPORT_CHECKS fires onInitComplete, so it fires once per init with both
     * results.
     */
    private void onSubscriptionsSupportedChanged(Boolean subscriptionsSupported) {
        this.subscriptionsSupported = subscriptionsSupported;

        boolean billing = this.billingSupported;
        boolean subscriptions = this.subscriptionsSupported;

        supportChecks += 1;

        if (supportChecks == SUPPORT_CHECKS) {
            onInitComplete(billing, subscriptions);
        }
    }

    /**
     * Counts the same way as onSubscriptionsSupportedChanged; whichever of the two answers arrives
     * second reports both flags.
     */
    private void onBillingSupportedChanged(Boolean billingSupported) {
        this.billingSupported = billingSupported;

        boolean billing = this.billingSupported;
        boolean subscriptions = this.subscriptionsSupported;

        supportChecks += 1;

        if (supportChecks == SUPPORT_CHECKS) {
            onInitComplete(billing, subscriptions);
        }
    }

    // Interface
    public interface RevenueCatListener {

        /**
         * Called once per init, after both support checks have answered.
         */
        void onInitComplete(boolean billingSupported, boolean subscriptionsSupported);

        void onLogin(PurchaserInfo purchaserInfo);

        void onOfferings(Offerings offerings);

        void onOfferingsError(PurchasesError purchasesError);

        void onPurchase(Purchase purchase, PurchaserInfo purchaserInfo);

        /**
         * Also called with a null error and false when the purchase call itself throws.
         */
        void onPurchaseError(PurchasesError purchasesError, boolean b);

        void onRestore(PurchaserInfo purchaserInfo);

        void onRestoreError(PurchasesError purchasesError);

        void onSubscriptions(List<SkuDetails> list);

        void onSubscriptionsError(PurchasesError purchasesError);

    }


}

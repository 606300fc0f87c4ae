/* Stand-in for the RevenueCat purchases SDK (4.x API), which is not served here. */
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.GetSkusResponseListener;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store lists its plans (one offering, a monthly and a yearly plan) but takes no payment: the
 * user has bought nothing and a purchase fails. Only a test's own call to
 * {@link #setEntitlementActive} gives an entitlement.
 */
public final class Purchases {
    private static Purchases sharedInstance;
    private static final Map<String, EntitlementInfo> entitlements = new HashMap<>();

    private final String apiKey;
    private String appUserId;
    private final Map<String, String> attributes = new HashMap<>();

    private Purchases(String apiKey, String appUserId) {
        this.apiKey = apiKey;
        this.appUserId = appUserId;
    }

    public static void setDebugLogsEnabled(boolean enabled) {
    }

    public static Purchases configure(Context context, String apiKey) {
        return configure(context, apiKey, null);
    }

    public static synchronized Purchases configure(Context context, String apiKey, String appUserId) {
        sharedInstance = new Purchases(apiKey, appUserId);
        return sharedInstance;
    }

    public static synchronized Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("There is no singleton instance. Make sure you configure Purchases before trying to get the default instance.");
        }
        return sharedInstance;
    }

    /** For tests only: marks an entitlement active or not, as if the store had answered so. */
    public static synchronized void setEntitlementActive(String identifier, boolean active) {
        if (active) {
            entitlements.put(identifier, new EntitlementInfo(identifier, true, Store.PLAY_STORE));
        } else {
            entitlements.remove(identifier);
        }
    }

    public static void isBillingSupported(Context context, Callback<Boolean> callback) {
        callback.onReceived(false);
    }

    public static void isFeatureSupported(String feature, Context context, Callback<Boolean> callback) {
        callback.onReceived(false);
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes.putAll(attributes);
    }

    public String getAppUserID() {
        return appUserId;
    }

    public void identify(String appUserId, ReceivePurchaserInfoListener listener) {
        this.appUserId = appUserId;
        listener.onReceived(purchaserInfo());
    }

    public void reset() {
        appUserId = null;
        attributes.clear();
    }

    public void getPurchaserInfo(ReceivePurchaserInfoListener listener) {
        listener.onReceived(purchaserInfo());
    }

    public void restorePurchases(ReceivePurchaserInfoListener listener) {
        listener.onReceived(purchaserInfo());
    }

    public void getOfferings(ReceiveOfferingsListener listener) {
        try {
            List<Package> plans = new ArrayList<>();
            plans.add(new Package("$rc_monthly", PackageType.MONTHLY, new SkuDetails(plan("premium", "P1M", 4990000L, "4.99"))));
            plans.add(new Package("$rc_annual", PackageType.ANNUAL, new SkuDetails(plan("premium_annual", "P1Y", 49990000L, "49.99"))));
            Offering offering = new Offering("default", plans);
            Map<String, Offering> all = new HashMap<>();
            all.put(offering.getIdentifier(), offering);
            listener.onReceived(new Offerings(offering, all));
        } catch (org.json.JSONException e) {
            listener.onError(new PurchasesError(PurchasesErrorCode.StoreProblemError, e.getMessage()));
        }
    }

    private static String plan(String sku, String period, long micros, String price) throws org.json.JSONException {
        return new org.json.JSONObject().put("productId", sku).put("type", "subs").put("subscriptionPeriod", period)
                .put("price_amount_micros", micros).put("price_currency_code", "GBP").put("price", "\u00a3" + price)
                .put("title", "Premium").put("description", "Premium").toString();
    }

    public void getSubscriptionSkus(List<String> skus, GetSkusResponseListener listener) {
        listener.onReceived(new ArrayList<SkuDetails>());
    }

    public void purchasePackage(Activity activity, Package packageToPurchase, MakePurchaseListener listener) {
        listener.onError(new PurchasesError(PurchasesErrorCode.StoreProblemError, "The store is not available."), false);
    }

    private static synchronized PurchaserInfo purchaserInfo() {
        return new PurchaserInfo(new EntitlementInfos(new HashMap<>(entitlements)));
    }
}

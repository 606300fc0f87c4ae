/* Stand-in for the RevenueCat purchases SDK (4.x API), which is not served here. */
package com.revenuecat.purchases.interfaces;

import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.PurchasesError;

import java.util.List;

public interface GetSkusResponseListener {
    void onReceived(List<SkuDetails> skus);

    void onError(PurchasesError error);
}

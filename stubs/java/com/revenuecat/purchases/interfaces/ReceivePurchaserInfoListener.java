/* Stand-in for the RevenueCat purchases SDK (4.x API), which is not served here. */
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;

public interface ReceivePurchaserInfoListener {
    void onReceived(PurchaserInfo purchaserInfo);

    void onError(PurchasesError error);
}

/* Stand-in for the RevenueCat purchases SDK (4.x API), which is not served here. */
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchasesError;

public interface ReceiveOfferingsListener {
    void onReceived(Offerings offerings);

    void onError(PurchasesError error);
}

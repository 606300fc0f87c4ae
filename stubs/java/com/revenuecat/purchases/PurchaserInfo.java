/* Stand-in for the RevenueCat purchases SDK (4.x API), which is not served here. */
package com.revenuecat.purchases;

public final class PurchaserInfo {
    private final EntitlementInfos entitlements;

    PurchaserInfo(EntitlementInfos entitlements) {
        this.entitlements = entitlements;
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }
}

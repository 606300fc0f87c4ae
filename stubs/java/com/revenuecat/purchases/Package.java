/* Stand-in for the RevenueCat purchases SDK (4.x API), which is not served here. */
package com.revenuecat.purchases;

import com.android.billingclient.api.SkuDetails;

public final class Package {
    private final String identifier;
    private final PackageType packageType;
    private final SkuDetails product;

    public Package(String identifier, PackageType packageType, SkuDetails product) {
        this.identifier = identifier;
        this.packageType = packageType;
        this.product = product;
    }

    public String getIdentifier() {
        return identifier;
    }

    public PackageType getPackageType() {
        return packageType;
    }

    public SkuDetails getProduct() {
        return product;
    }
}

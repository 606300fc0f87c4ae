/* Stand-in for the RevenueCat purchases SDK (4.x API), which is not served here. */
package com.revenuecat.purchases;

public enum PackageType {
    UNKNOWN, CUSTOM, LIFETIME, ANNUAL, SIX_MONTH, THREE_MONTH, TWO_MONTH, MONTHLY, WEEKLY
}

/* Stand-in for the RevenueCat purchases SDK (4.x API), which is not served here. */
package com.revenuecat.purchases;

public enum PurchasesErrorCode {
    UnknownError, PurchaseCancelledError, StoreProblemError, PurchaseNotAllowedError, NetworkError, ConfigurationError
}

/* Stand-in for the RevenueCat purchases SDK (4.x API), which is not served here. */
package com.revenuecat.purchases;

public final class PurchasesError {
    private final PurchasesErrorCode code;
    private final String underlyingErrorMessage;

    public PurchasesError(PurchasesErrorCode code, String underlyingErrorMessage) {
        this.code = code;
        this.underlyingErrorMessage = underlyingErrorMessage;
    }

    public PurchasesErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return code.name();
    }

    public String getUnderlyingErrorMessage() {
        return underlyingErrorMessage;
    }
}

/* Stand-in for the RevenueCat purchases SDK (4.x API), which is not served here. */
package com.revenuecat.purchases.interfaces;

public interface Callback<T> {
    void onReceived(T result);
}

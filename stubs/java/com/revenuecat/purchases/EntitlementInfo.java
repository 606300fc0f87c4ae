/* Stand-in for the RevenueCat purchases SDK (4.x API), which is not served here. */
package com.revenuecat.purchases;

public final class EntitlementInfo {
    private final String identifier;
    private final boolean active;
    private final Store store;

    EntitlementInfo(String identifier, boolean active, Store store) {
        this.identifier = identifier;
        this.active = active;
        this.store = store;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isActive() {
        return active;
    }

    public Store getStore() {
        return store;
    }
}

/* Stand-in for the RevenueCat purchases SDK (4.x API), which is not served here. */
package com.revenuecat.purchases;

import java.util.HashMap;
import java.util.Map;

public final class EntitlementInfos {
    private final Map<String, EntitlementInfo> all;

    EntitlementInfos(Map<String, EntitlementInfo> all) {
        this.all = all;
    }

    public EntitlementInfo get(String identifier) {
        return all.get(identifier);
    }

    public Map<String, EntitlementInfo> getAll() {
        return all;
    }

    public Map<String, EntitlementInfo> getActive() {
        Map<String, EntitlementInfo> active = new HashMap<>();
        for (Map.Entry<String, EntitlementInfo> entry : all.entrySet()) {
            if (entry.getValue().isActive()) {
                active.put(entry.getKey(), entry.getValue());
            }
        }
        return active;
    }
}

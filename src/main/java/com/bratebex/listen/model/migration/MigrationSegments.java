package com.bratebex.listen.model.migration;

import com.bratebex.listen.model.welredor.WelredorManager;

import java.util.List;

/**
 * Whether the user belongs to one of the audience segments a migration names.
 */
final class MigrationSegments {
    private MigrationSegments() {
    }

    /** True when the list names one of the user's current segments. */
    static boolean contains(List<String> segments) {
        WelredorManager manager = WelredorManager.getInstance();
        if (segments.isEmpty() || manager.getWelredor() == null) {
            return false;
        }
        for (Integer segment : manager.getWelredor().getCurrentSegments()) {
            if (segments.contains(String.valueOf(segment))) {
                return true;
            }
        }
        return false;
    }
}

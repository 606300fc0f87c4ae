/*
 * Stand-in for the Cast Companion Library (com.google.android.libraries.cast.companionlibrary:ccl),
 * which is not served here. It also stands in for the cast device: a device chosen with
 * onDeviceSelected connects at once, and the media it is given plays on an in-memory clock.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.ArrayList;
import java.util.List;

/** The receiver application and options a VideoCastManager is set up with. */
public final class CastConfiguration {
    private final String applicationId;
    private final List<String> namespaces;
    private final boolean capabilitiesRequirementCheckEnabled;
    private final boolean notificationEnabled;

    CastConfiguration(Builder builder) {
        applicationId = builder.applicationId;
        namespaces = new ArrayList<>(builder.namespaces);
        capabilitiesRequirementCheckEnabled = builder.capabilitiesRequirementCheckEnabled;
        notificationEnabled = builder.notificationEnabled;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public List<String> getNamespaces() {
        return namespaces;
    }

    public boolean isCapabilitiesRequirementCheckEnabled() {
        return capabilitiesRequirementCheckEnabled;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public static final class Builder {
        private final String applicationId;
        private final List<String> namespaces = new ArrayList<>();
        private boolean capabilitiesRequirementCheckEnabled;
        private boolean notificationEnabled;

        public Builder(String applicationId) {
            this.applicationId = applicationId;
        }

        public Builder enableCapabilitiesRequirementCheck() {
            capabilitiesRequirementCheckEnabled = true;
            return this;
        }

        public Builder enableNotification() {
            notificationEnabled = true;
            return this;
        }

        public Builder addNamespace(String namespace) {
            if (namespace == null || namespace.length() == 0) {
                throw new IllegalArgumentException("namespace cannot be null or empty");
            }
            namespaces.add(namespace);
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration(this);
        }
    }
}

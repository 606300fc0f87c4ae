package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.AnalyticsModel;

import java.io.Serializable;

/**
 * Body of the framework analytics upload: the day's report.
 */
public class RequestAnalytics implements Serializable {

    private static final long serialVersionUID = 7740382916405312744L;

    @SerializedName("client_id")
    public final String clientId;
    @SerializedName("framework_id")
    public final String frameworkId;
    @SerializedName("analytics")
    public final AnalyticsModel analytics;

    public RequestAnalytics(String clientId, String frameworkId, AnalyticsModel analytics) {
        this.clientId = clientId;
        this.frameworkId = frameworkId;
        this.analytics = analytics;
    }
}

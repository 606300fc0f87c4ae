package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumption;

import java.io.Serializable;
import java.util.List;

/**
 * Body of the service-layer posts: who sends (client, framework, app and versions) and the data
 * of the one kind being posted.
 */
public class RequestServiceLayer implements Serializable {

    private static final long serialVersionUID = 2841562930498851760L;

    @SerializedName("client_id")
    public final String clientId;
    @SerializedName("framework_id")
    public final String frameworkId;
    @SerializedName("app_name")
    public final String appName;
    @SerializedName("framework_version")
    public final String frameworkVersion;
    @SerializedName("major_version")
    public final int majorVersion;
    @SerializedName("minor_version")
    public final int minorVersion;
    @SerializedName("package_name")
    public final String packageName;
    @SerializedName("data_consumptions")
    public RetrofitConsumption data_consumptions;
    @SerializedName("data_list")
    public List<?> data_list;
    @SerializedName("data_token")
    public String data_token;

    public RequestServiceLayer(String clientId, String frameworkId, String appName, String frameworkVersion, int majorVersion, int minorVersion, String packageName) {
        this.clientId = clientId;
        this.frameworkId = frameworkId;
        this.appName = appName;
        this.frameworkVersion = frameworkVersion;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.packageName = packageName;
    }

    public void setData_consumptions(RetrofitConsumption data_consumptions) {
        this.data_consumptions = data_consumptions;
    }

    public void setData_list(List<?> data_list) {
        this.data_list = data_list;
    }

    public void setData_token(String data_token) {
        this.data_token = data_token;
    }
}

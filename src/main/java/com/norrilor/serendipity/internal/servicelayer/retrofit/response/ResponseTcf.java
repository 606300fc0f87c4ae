/*
 * Models the TCF vendor-restriction defaults returned for a client: two boolean flags, an integer
 * requires_tcf value and a map from string keys to integer values. Each field has a get-style
 * getter, a second getter named as a question, and a setter. Code can therefore read the parsed
 * reply or adjust it afterwards, and either getter returns the same field.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class ResponseTcf implements Serializable {

    private static final long serialVersionUID = 3911103027321612944L;
    @SerializedName("requires_vendor_consents")
    private boolean requireVendorConsent;
    /**
     * Held as an int, so the numeric value from the reply is kept as is; it is 0 when the key is
     * absent.
     */
    @SerializedName("requires_tcf")
    private int requiresTcf;
    @SerializedName("requires_vendor_legitimate_interest")
    private boolean requiresVendorLegitimateInterest;
    /**
     * Null when vendor_restrictions is missing; neither getter replaces it with an empty map.
     */
    @SerializedName("vendor_restrictions")
    private Map<String, Integer> vendorRestrictions;

    public int getRequiresTcf() {
        return requiresTcf;
    }

    public Map<String, Integer> getVendorRestrictions() {
        return vendorRestrictions;
    }

    public boolean isRequireVendorConsent() {
        return requireVendorConsent;
    }

    public boolean isRequiresVendorLegitimateInterest() {
        return requiresVendorLegitimateInterest;
    }

    public boolean requireVendorConsent() {
        return requireVendorConsent;
    }

    public int requiresTcf() {
        return requiresTcf;
    }

    public boolean requiresVendorLegitimateInterest() {
        return requiresVendorLegitimateInterest;
    }

    public void setRequireVendorConsent(boolean requireVendorConsent) {
        this.requireVendorConsent = requireVendorConsent;
    }

    public void setRequiresTcf(int requiresTcf) {
        this.requiresTcf = requiresTcf;
    }

    public void setRequiresVendorLegitimateInterest(boolean requiresVendorLegitimateInterest) {
        this.requiresVendorLegitimateInterest = requiresVendorLegitimateInterest;
    }

    public void setVendorRestrictions(Map<String, Integer> vendorRestrictions) {
        this.vendorRestrictions = vendorRestrictions;
    }
}

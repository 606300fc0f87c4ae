/*
 * Holds the subscription state read from JSON and derives flags from it. "active", "trial" and
 * "cancelled" count as premium, and "inactive" with a used trial counts as lapsed.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class PremiumStatusItem
{
    @SerializedName( "state" )
    public String state;

    @SerializedName( "trial_used" )
    public boolean trialUsed;

    @SerializedName( "payment_source" )
    public String paymentSource;

    @SerializedName( "expires_at" )
    public String expiresAt;


    public boolean isLapsed()
    {
        return ( state != null && state.equals( "inactive" ) ) && trialUsed;
    }

    public boolean isPremium()
    {
        return state != null && ( state.equals( "active" ) || state.equals( "trial" ) || state.equals( "cancelled" ) );
    }

    public boolean isTrial()
    {
        // A non-null state is a trial when it is "trial", or when it is "inactive" with no payment
        // source and no expiry. For example, "inactive" with trialUsed false and both fields null
        // gives isTrial true, isPremium false and isLapsed false.
        if ( state != null )
            return state.equals( "trial" ) || ( state.equals( "inactive" ) && paymentSource == null && expiresAt == null );
        return true;
    }


    @Override
    public String toString()
    {
        return "PremiumStatusItem{" +
                "state=" + state +
                ", trialUsed=" + trialUsed +
                ", paymentSource=" + paymentSource +
                ", expiresAt=" + expiresAt +
                '}';
    }
}

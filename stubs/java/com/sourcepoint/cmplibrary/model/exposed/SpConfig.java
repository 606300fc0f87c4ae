/* Stand-in for the Sourcepoint consent library (cmplibrary 6.x API), which is not served here. */
package com.sourcepoint.cmplibrary.model.exposed;

import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.MessageLanguage;

import java.util.List;

public final class SpConfig {
    public final int accountId;
    public final String propertyName;
    public final int propertyId;
    public final MessageLanguage messageLanguage;
    public final List<CampaignType> campaigns;
    public final long messageTimeout;

    public SpConfig(int accountId, String propertyName, int propertyId, MessageLanguage messageLanguage, List<CampaignType> campaigns, long messageTimeout) {
        this.accountId = accountId;
        this.propertyName = propertyName;
        this.propertyId = propertyId;
        this.messageLanguage = messageLanguage;
        this.campaigns = campaigns;
        this.messageTimeout = messageTimeout;
    }
}

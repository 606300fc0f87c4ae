/* Stand-in for the Sourcepoint consent library (cmplibrary 6.x API), which is not served here. */
package com.sourcepoint.cmplibrary.creation;

import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.MessageLanguage;
import com.sourcepoint.cmplibrary.model.exposed.SpConfig;

import java.util.ArrayList;
import java.util.List;

public final class SpConfigDataBuilder {
    private int accountId;
    private String propertyName;
    private int propertyId;
    private MessageLanguage messageLanguage = MessageLanguage.ENGLISH;
    private final List<CampaignType> campaigns = new ArrayList<>();
    private long messageTimeout = 5000L;

    public SpConfigDataBuilder addAccountId(int accountId) {
        this.accountId = accountId;
        return this;
    }

    public SpConfigDataBuilder addPropertyName(String propertyName) {
        this.propertyName = propertyName;
        return this;
    }

    public SpConfigDataBuilder addPropertyId(int propertyId) {
        this.propertyId = propertyId;
        return this;
    }

    public SpConfigDataBuilder addMessageLanguage(MessageLanguage messageLanguage) {
        this.messageLanguage = messageLanguage;
        return this;
    }

    public SpConfigDataBuilder addCampaign(CampaignType campaignType) {
        campaigns.add(campaignType);
        return this;
    }

    public SpConfigDataBuilder addMessageTimeout(long messageTimeout) {
        this.messageTimeout = messageTimeout;
        return this;
    }

    public SpConfig build() {
        return new SpConfig(accountId, propertyName, propertyId, messageLanguage, campaigns, messageTimeout);
    }
}

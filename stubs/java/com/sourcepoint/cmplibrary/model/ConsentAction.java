/* Stand-in for the Sourcepoint consent library (cmplibrary 6.x API), which is not served here. */
package com.sourcepoint.cmplibrary.model;

import com.sourcepoint.cmplibrary.exception.CampaignType;

public final class ConsentAction {
    private final CampaignType campaignType;

    public ConsentAction(CampaignType campaignType) {
        this.campaignType = campaignType;
    }

    public CampaignType getCampaignType() {
        return campaignType;
    }
}

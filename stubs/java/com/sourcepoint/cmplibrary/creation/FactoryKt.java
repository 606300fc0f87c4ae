/* Stand-in for the Sourcepoint consent library (cmplibrary 6.x API), which is not served here. */
package com.sourcepoint.cmplibrary.creation;

import android.app.Activity;
import android.view.View;

import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.PMTab;
import com.sourcepoint.cmplibrary.model.exposed.SpConfig;

/**
 * The consent message server is not reachable here: every load reports an error to the client,
 * and no consent is ever given.
 */
public final class FactoryKt {
    private FactoryKt() {
    }

    public static SpConsentLib makeConsentLib(final SpConfig spConfig, final Activity activity, final SpClient spClient) {
        return new SpConsentLib() {
            private boolean disposed;

            @Override
            public void loadMessage() {
                fail();
            }

            @Override
            public void loadMessage(String authId) {
                fail();
            }

            @Override
            public void loadPrivacyManager(String pmId, PMTab pmTab, CampaignType campaignType) {
                fail();
            }

            private void fail() {
                if (!disposed) {
                    spClient.onError(new IllegalStateException("The consent message server of account " + spConfig.accountId + " is not reachable."));
                }
            }

            @Override
            public void showView(View view) {
            }

            @Override
            public void removeView(View view) {
            }

            @Override
            public void dispose() {
                disposed = true;
            }
        };
    }
}

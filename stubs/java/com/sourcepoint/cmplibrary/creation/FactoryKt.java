/* Stand-in for the Sourcepoint consent library (cmplibrary 6.x API), which is not served here. */
package com.sourcepoint.cmplibrary.creation;

import android.app.Activity;
import android.view.View;

import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.PMTab;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.sourcepoint.cmplibrary.model.exposed.SpConfig;

/**
 * The consent message stands in for the one the message server would show: its answer is the
 * choice the user makes in it (userChoice, which only a test's own call sets). With no choice made,
 * the message server is not reachable: every load reports an error to the client.
 */
public final class FactoryKt {
    /** The user's choice in the consent message, or null while none is made. */
    public static SPConsents userChoice;

    private FactoryKt() {
    }

    public static SpConsentLib makeConsentLib(final SpConfig spConfig, final Activity activity, final SpClient spClient) {
        return new SpConsentLib() {
            private boolean disposed;

            @Override
            public void loadMessage() {
                answer();
            }

            @Override
            public void loadMessage(String authId) {
                answer();
            }

            @Override
            public void loadPrivacyManager(String pmId, PMTab pmTab, CampaignType campaignType) {
                answer();
            }

            private void answer() {
                if (!disposed && userChoice != null) {
                    spClient.onConsentReady(userChoice);
                } else if (!disposed) {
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

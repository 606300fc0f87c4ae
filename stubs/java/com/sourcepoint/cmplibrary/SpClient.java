/* Stand-in for the Sourcepoint consent library (cmplibrary 6.x API), which is not served here. */
package com.sourcepoint.cmplibrary;

import android.view.View;

import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;

import org.json.JSONObject;

public interface SpClient {
    ConsentAction onAction(View view, ConsentAction consentAction);

    void onConsentReady(SPConsents consents);

    void onError(Throwable error);

    void onMessageReady(JSONObject message);

    void onNativeMessageReady(MessageStructure message, NativeMessageController messageController);

    void onNoIntentActivitiesFound(String url);

    void onSpFinished(SPConsents consents);

    void onUIFinished(View view);

    void onUIReady(View view);
}

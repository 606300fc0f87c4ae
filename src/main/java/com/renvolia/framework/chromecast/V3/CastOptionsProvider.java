/*
 * Supplies the Cast framework's options: the receiver application id that cast sessions launch,
 * with no additional session providers.
 */
package com.renvolia.framework.chromecast.V3;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.internal.ads.AppLog;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {

        AppLog.debug("getCastOptions");

        // Default Media Receiver application id
        CastOptions.Builder builder = new CastOptions.Builder();
        builder.setReceiverApplicationId("CC1AD845");
        CastOptions castOptions = builder.build();

        return castOptions;
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No extra session providers are supplied; callers receive null, not an empty list.
        return null;
    }



}

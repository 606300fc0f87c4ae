package telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The name of the mobile network the device is on.
 */
public final class CarrierUtils {
    private CarrierUtils() {
    }

    /** The network operator's name, or "" when there is none. */
    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager != null ? manager.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }
}

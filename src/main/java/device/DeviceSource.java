package device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import api.ApiClient;

import app.data.ClusterLoader;

/**
 * The device's state for the analytics report, and the server client of the store.
 */
public final class DeviceSource {
    public final Context context;
    public final Object client;

    public DeviceSource(final Context context, final ClusterLoader loader) {
        this.context = context;
        this.client = ApiClient.forLoader(loader);
    }

    /** "charging", "power_save", "interactive" or "idle". */
    public String getDeviceState() {
        final Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        final int status = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;
        if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
            return "charging";
        }
        final PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (power == null) {
            return "idle";
        }
        if (power.isPowerSaveMode()) {
            return "power_save";
        }
        return power.isInteractive() ? "interactive" : "idle";
    }
}

package app.collectors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.analytics.BatteryHelper;
import app.analytics.DatabaseLocks;
import app.analytics.util.DateUtils;
import app.consumption.ConsumptionCollector;

import com.norrilor.serendipity.internal.storage.model.ContainerDeviceEvent;

import java.util.concurrent.Callable;

/**
 * Collector of the device's battery state: one reading is recorded per run.
 */
public final class CollectorCallable implements Callable<Boolean> {
    public final ConsumptionCollector collector;

    public CollectorCallable(final ConsumptionCollector collector) {
        this.collector = collector;
    }

    @Override
    public Boolean call() {
        final Context context = collector.appContext;
        final Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        final int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        final ContainerDeviceEvent event = new ContainerDeviceEvent(battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 0),
                battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0), battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0),
                level >= 0 && scale > 0 ? level * 100 / scale : -1, battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0,
                System.currentTimeMillis(), DateUtils.getTimeZoneOffset());
        synchronized (DatabaseLocks.batteryLock) {
            new BatteryHelper(context).insertEvent(event);
        }
        return true;
    }
}

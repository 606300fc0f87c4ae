package database;

import android.content.Context;

import app.analytics.EncryptedRowStore;

import com.norrilor.serendipity.internal.storage.model.ContainerPeripheral;

import java.util.ArrayList;
import java.util.List;

/**
 * The peripherals (Bluetooth devices) the device has been connected to.
 */
public final class SearchPagerFragment extends EncryptedRowStore {

    private static final RowKey KEY = new RowKey() {
        @Override
        public String key(final Object item) {
            final ContainerPeripheral peripheral = (ContainerPeripheral) item;
            return peripheral.getName() + ":" + peripheral.getTimestamp();
        }

        @Override
        public long timestamp(final Object item) {
            return ((ContainerPeripheral) item).getTimestamp();
        }
    };

    public SearchPagerFragment(final Context context) {
        super(context, "norrilor_peripheral.db", "peripheral_table");
    }

    public void insertPeripherals(final List<ContainerPeripheral> peripherals) {
        putRows(peripherals, KEY, false);
    }

    public ArrayList<ContainerPeripheral> getPeripherals() {
        return getRows(ContainerPeripheral.class, null, null, null);
    }
}

/*
 * Maps int keys to objects. The first object for each bucket of sixteen keys goes into a
 * 1000-entry slot array, and the rest go into objectValues; intValues is a separate map with its
 * own reset. Both reset methods refresh enabled from the configuration and clear only when it is
 * false.
 */
package app.serial;

import app.collections.ArrayUtils;
import app.collections.ChainedMap;
import app.collections.IntArrayMap;

import org.nustaq.serialization.FSTConfiguration;

public final class HandleTable {
  public boolean enabled = false;
  public IntArrayMap intValues;
  public ChainedMap<Object> objectValues;
  public Object[] slots = new Object[1000];
  public int highestSlot = -1;

  public HandleTable(FSTConfiguration conf) {
    intValues = new IntArrayMap(11);
    objectValues = new ChainedMap<Object>(11);
    this.enabled = !conf.e;
  }

  public final void reset(FSTConfiguration conf) {
    this.enabled = !conf.e;
    if (!enabled) {
      // Shrinks instead of clearing when capacity exceeds six times the entry count: 120 keys for
      // 10 entries gives a new map sized 10. An empty map is just cleared.
      if (objectValues.keys.length > objectValues.size() * 6 && objectValues.size() > 0) {
        objectValues = new ChainedMap<Object>(objectValues.size());
      } else {
        objectValues.clear();
      }

      // Clears slots 0 through highestSlot, the highest bucket that put has recorded.
      if (highestSlot > -1) {
        ArrayUtils.clear(highestSlot + 1, slots);
      }
    }
    highestSlot = -1;
  }

  public final void resetIntValues(FSTConfiguration conf) {
    this.enabled = !conf.e;
    if (!enabled) {
      if (intValues.size() > 0 && intValues.keys.length > intValues.size() * 6) {
        this.intValues = new IntArrayMap(this.intValues.size());
      } else {
        this.intValues.clear();
      }
    }
  }

  public final void put(int val, Object mappedValue) {
    if (this.enabled) {
      return;
    }
    // Key 35 goes to slot 2. A later key 40 shares that slot and goes to objectValues, as does any
    // key of 16000 or above.
    int slot = val / 16;
    if (slot < slots.length) {
      highestSlot = slot > highestSlot ? slot : highestSlot;
      if (slots[slot] == null) {
        slots[slot] = mappedValue;
      } else {
        objectValues.put(val, mappedValue);
      }
    } else {
      objectValues.put(val, mappedValue);
    }
  }

  public final void replace(Object replace, int index, Object contained) {
    // Compares by identity: the slot takes contained when it holds replace or is empty; otherwise
    // the key goes into objectValues.
    int slot = index / 16;
    if (slot < slots.length) {
      Object val = slots[slot];
      if (val == replace) {
        slots[slot] = contained;
      } else if (val == null || val == replace) {
        slots[slot] = contained;
      } else {
        objectValues.put(index, contained);
      }
    } else {
      objectValues.put(index, contained);
    }
  }
}

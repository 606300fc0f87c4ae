package app.advert;

import java.util.Comparator;

import playout.BaseItem;

public final class EpgComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object other) {
        // Sorts items by descending timeMillis. The timestamps are compared as longs
        // for any gap between them.
        return Long.compare(((BaseItem) other).timeMillis, ((BaseItem) obj).timeMillis);
    }
}

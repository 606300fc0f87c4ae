package app.advert;

import java.util.Comparator;

import playout.BaseItem;

public final class EpgComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object other) {
        // Sorts items by descending timeMillis. The long difference is cast to int, so large gaps
        // can overflow.
        return (int) (((BaseItem) other).timeMillis - ((BaseItem) obj).timeMillis);
    }
}

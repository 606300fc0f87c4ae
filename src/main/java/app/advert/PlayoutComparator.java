package app.advert;

import java.util.Comparator;

import playout.BaseItem;

public final class PlayoutComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object other) {
        // Sorts items by descending timeMillis. Casting the long difference to int can overflow
        // for gaps larger than about 24.8 days.
        return (int) (((BaseItem) other).timeMillis - ((BaseItem) obj).timeMillis);
    }
}

package com.bratebex.listen.service;

import android.util.Pair;

import java.util.Comparator;

/**
 * Orders pairs by their integer first value, ascending.
 */
public final class IdOrderComparator implements Comparator<Pair> {

    /**
     * Both first values must be Integer; any other type throws ClassCastException, and a null
     * first value throws NullPointerException.
     */
    @Override
    public final int compare(final Pair first, final Pair second) {
        return ((Integer) first.first).compareTo((Integer) second.first);
    }
}

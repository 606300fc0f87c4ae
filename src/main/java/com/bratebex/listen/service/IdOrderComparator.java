package com.bratebex.listen.service;

import util.Pair2;

import java.util.Comparator;

/**
 * Orders pairs by their integer first value, ascending.
 */
public final class IdOrderComparator implements Comparator<Pair2> {

    /**
     * Both first values must be Integer; any other type throws ClassCastException, and a null
     * first value throws NullPointerException.
     */
    @Override
    public final int compare(final Pair2 first, final Pair2 second) {
        return ((Integer) first.first).compareTo((Integer) second.first);
    }
}

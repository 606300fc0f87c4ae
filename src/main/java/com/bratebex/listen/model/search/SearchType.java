/*
 * Search categories; load-more rows carry STATIONS, PODCASTS or SHOWS to say which to expand.
 */
package com.bratebex.listen.model.search;

public enum SearchType {
    ALL,
    STATIONS,
    PODCASTS,
    SHOWS,
}

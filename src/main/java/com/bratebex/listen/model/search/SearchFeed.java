/*
 * Turns one JSON search response into a tree of pagination metadata and result entries, and tells
 * observers whether parsing worked. parseData reads the stream with Gson into searchResultsItem
 * and then notifies observers with either the parsed object or the JSON syntax exception.
 * getResults exposes the parsed list, and clear drops the response. The nested classes mirror the
 * JSON layout, with SerializedName mapping its snake_case keys onto the Java fields.
 */
package com.bratebex.listen.model.search;

import com.bratebex.listen.model.AudibleItem;
import com.google.gson.JsonSyntaxException;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

import app.advert.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SearchFeed extends Feed{

    private static final String TAG = SearchFeed.class.getSimpleName();

    private Gson gson = new Gson();
    /**
     * Only parseData and clear assign this, so it holds the last successful parse until one of
     * them replaces it.
     */
    private SearchResultsItem searchResultsItem;

    public void clear(){

        // Observers are not notified here, and getResults returns an empty list until the next
        // successful parseData.
        searchResultsItem = null;

    }

    public List<SearchResult> getResults(){
        // Returns the parsed list itself rather than a copy. When nothing has been parsed, or the
        // JSON lacked a results key, it returns a fresh empty list, so callers can loop over the
        // result without a null check.
        return searchResultsItem != null && searchResultsItem.results != null ? searchResultsItem.results : new ArrayList<>();
    }

    public class SearchResultsItem {
        public SearchMetadata meta;
        public ArrayList<SearchResult> results;

        private SearchResultsItem() {}

        @Override
        public String toString() {
            return "SearchResultsItem{" +
                    "meta=" + meta +
                    ", results=" + results +
                    '}';
        }
    }

    public class SearchMetadata {
        public SearchPagination page;
        @SerializedName("request_id")
        public String requestId = null;

        private SearchMetadata() {}

        @Override
        public String toString() {
            return "SearchMetadata{" +
                    "page=" + page +
                    ", requestId='" + requestId + '\'' +
                    '}';
        }
    }

    public class SearchPagination {
        public int current = 0;
        @SerializedName("total_pages")
        public int totalPages = 0;
        @SerializedName("total_results")
        public int totalResults = 0;
        public int size = 0;

        private SearchPagination() {}

        @Override
        public String toString() {
            return "SearchPagination{" +
                    "current=" + current +
                    ", totalPages=" + totalPages +
                    ", totalResults=" + totalResults +
                    ", size=" + size +
                    '}';
        }
    }

    public class SearchResult {
        @SerializedName("entity_id")
        public String entityId = null;
        @SerializedName("entity_type")
        public String entityType = null;
        public String id = null;
        public String name = null;
        @SerializedName("station_codes")
        public ArrayList<String> stationCodes = new ArrayList<>();
        public AudibleItem resource = null;
        @Override
        public String toString() {
            return "SearchResult{" +
                    "entityId='" + entityId + '\'' +
                    ", entityType='" + entityType + '\'' +
                    ", id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", resource=" + resource +
                    '}';
        }
    }


    @Override
    public void parseData(InputStream inputStream) {

        try {

            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            // Gson returns null for a stream that is already at end of input, which getResults
            // then treats as no results.
            searchResultsItem = gson.fromJson(r,SearchResultsItem.class);

        } catch (JsonSyntaxException e){
            e.getMessage();
            // Notify observers of exception
            setChanged();
            notifyObservers(e);
            // Returning early stops the success notification below from also firing. Because the
            // assignment never completed, searchResultsItem keeps its earlier value.
            return;
        }

        // Notify observers we have fresh data
        setChanged();
        notifyObservers(searchResultsItem);

    }

}

/*
 * Data holder for one stream entry: URL, quality label, bit rate and type, with a toString of URL
 * and quality.
 */
package com.bratebex.listen.model;

public class StationListStream {

    public String streamUrl;
    public String streamQuality;
    public int streamBitRate;
    public String streamType;

    @Override
    public String toString() {
        return "StationListItem{" +
                "streamUrl='" + streamUrl + '\'' +
                ", streamQuality='" + streamQuality + '\'' +
                '}';
    }
}

package com.renvolia.framework.androidauto;

import android.annotation.TargetApi;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;

@TargetApi(21)
public final class MediaQueueHelper {

    /***
     * Converting MediaMetadataCompat objects into MediaSessionCompat.QueueItem objects,
     * numbered in list order starting from zero.
     * @return an ArrayList of converted objects
     */
    public static final ArrayList<MediaSessionCompat.QueueItem> toQueueItems(ArrayList<MediaMetadataCompat> l) {
        // Queue ids are 0, 1, 2 in list order, so an id equals the item's index in the returned
        // list. An empty input gives an empty queue, and a null input throws.
        ArrayList<MediaSessionCompat.QueueItem> queue = new ArrayList<MediaSessionCompat.QueueItem>();

        int crtId = 0;
        for (MediaMetadataCompat i : l) {
            queue.add(new MediaSessionCompat.QueueItem(i.getDescription(), crtId++));
        }

        return queue;
    }

    /***
     * Validate if a certain position is within the boundaries of the media queue
     * @param queue A queue of songs
     * @param position A given position
     * @return true if position is inside of bound of the playlist; otherwise, false
     */
    public static final boolean isValidIndex(ArrayList<MediaSessionCompat.QueueItem> queue, int position) {
        // A null queue is invalid rather than an error. For size 3, only positions 0 to 2 pass.
        return (queue != null) && (position >= 0) && (position < queue.size());
    }

    /**
     * Container class for returning queues.
     */
    public static final class QueueData {
        public ArrayList<MediaSessionCompat.QueueItem> queue;
        public String title;
    }

}

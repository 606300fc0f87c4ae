package media;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.NowPlayingItem;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;

/**
 * Builds the metadata and the playable items that the car browse service hands to the car: live
 * stations under "id|LIVE", episodes under "id&showId|OD".
 */
public final class MediaItemFactory {
    private static final String LIVE_ID = "|LIVE";
    private static final String OD_ID = "|OD";

    private MediaItemFactory() {
    }

    public static MediaMetadataCompat buildLiveMetadata(String mediaId, String logoUrl, String name) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, name)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, name)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, logoUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, logoUrl)
                .build();
    }

    public static MediaMetadataCompat buildOnDemandMetadata(String mediaId, String title, String imageUrl, String stationName, long durationMs) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, stationName)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, stationName)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, imageUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, imageUrl)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs)
                .build();
    }

    /** The metadata of what is playing now: its track, subtitle, art and title. */
    public static MediaMetadataCompat create(String mediaId, String subtitle, String albumArtUri, String title, long durationMs) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumArtUri)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs)
                .build();
    }

    /** A live station, with the track on air when the station list knows it. */
    public static MediaMetadataCompat fromStation(StationItem station, StationListItem listItem) {
        MediaMetadataCompat metadata = buildLiveMetadata(station.getId() + LIVE_ID, station.getLogoUrl(), station.getName());
        NowPlayingItem nowPlaying = listItem != null ? listItem.toNowPlayingItem() : null;
        if (nowPlaying == null) {
            return metadata;
        }
        return new MediaMetadataCompat.Builder(metadata)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, nowPlaying.getTrackInfo())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, nowPlaying.getTrackInfo())
                .build();
    }

    public static MediaMetadataCompat fromAudible(AudibleOnDemandItem audible, ShowItem show) {
        return buildOnDemandMetadata(audible.getAnalyticsId() + "&" + show.id + OD_ID, audible.getTitle(), audible.imageUrl,
                show.getTitle(), audible.getDurationMs());
    }

    // "<queue>/<folder>|<item id>": playMediaId takes the queue from the first part and the item
    // from the last two, which are the id the item is cached under.
    public static MediaBrowserCompat.MediaItem buildPlayableItem(MediaMetadataCompat metadata, String parentId) {
        MediaDescriptionCompat description = metadata.getDescription();
        MediaDescriptionCompat playable = new MediaDescriptionCompat.Builder()
                .setMediaId(parentId + "/" + parentId + "|" + description.getMediaId())
                .setTitle(description.getTitle())
                .setSubtitle(description.getSubtitle())
                .setIconUri(description.getIconUri())
                .setExtras(description.getExtras())
                .build();
        return new MediaBrowserCompat.MediaItem(playable, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }
}

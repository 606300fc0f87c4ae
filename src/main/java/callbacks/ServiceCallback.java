package callbacks;

import com.renvolia.framework.player.StreamingApplication;

/**
 * What the car service (com.renvolia.framework.androidauto.AimAndroidAutoService) is told about
 * playback: buffer and progress percentages, the playlist item, the player state, errors and
 * stream metadata.
 */
public interface ServiceCallback {
    void setBufferPercent(int bufferPercent);

    void setPlaylistId(int playlistId);

    void setProgressPercent(int progressPercent);

    void onStateChanged(StreamingApplication.PlayerState state);

    void showError(String error);

    void onUrlResolved(String metaData);
}

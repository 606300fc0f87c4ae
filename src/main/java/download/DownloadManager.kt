package download

import android.content.Context
import com.ad.core.podcast.AdPodcastManager
import com.ad.core.podcast.AdPodcastManagerDownloadListener
import com.ad.core.podcast.DownloadCondition
import java.lang.ref.WeakReference

/**
 * The podcast manager's downloads: the conditions they wait for and the listeners that hear of
 * their progress.
 */
class DownloadManager(
    val context: Context,
    val owner: AdPodcastManager,
    val conditions: List<DownloadCondition>?
) {
    val downloadListeners: MutableList<WeakReference<AdPodcastManagerDownloadListener>> = mutableListOf()

    fun removeClearedListeners() {
        downloadListeners.removeAll { it.get() == null }
    }
}

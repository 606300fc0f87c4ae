package cache

import android.net.Uri
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.obleno.common.CommonContext
import java.io.File
import java.util.concurrent.Executors

/**
 * The ad player's asset cache: ad media downloaded ahead of playback into an ExoPlayer cache,
 * which the player then reads.
 */
object CacheManager {

    interface DownloadListener {
        fun onDownloadFailed(url: String, error: Error)
    }

    private const val CACHE_SIZE_BYTES = 100L * 1024 * 1024

    private val databaseProvider by lazy { StandaloneDatabaseProvider(CommonContext.context!!) }

    val cache: SimpleCache by lazy {
        val context = CommonContext.context!!
        SimpleCache(File(context.cacheDir, "obleno-ad-cache"), LeastRecentlyUsedCacheEvictor(CACHE_SIZE_BYTES), databaseProvider)
    }

    val listenersByUrl: MutableMap<String, MutableList<DownloadListener>> = mutableMapOf()

    var downloadManager: DownloadManager? = null
        private set

    private fun downloads(): DownloadManager {
        return downloadManager ?: DownloadManager(
            CommonContext.context!!, databaseProvider, cache, DefaultHttpDataSource.Factory(), Executors.newFixedThreadPool(2)
        ).also { manager ->
            manager.addListener(object : DownloadManager.Listener {
                override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
                    if (download.state == Download.STATE_FAILED) {
                        val url = download.request.id
                        listenersByUrl.remove(url)?.forEach {
                            it.onDownloadFailed(url, Error(finalException?.message ?: "Download failed for $url"))
                        }
                    }
                }
            })
            downloadManager = manager
        }
    }

    /**
     * Starts downloading [url] into the cache; [listener] hears if the download fails.
     */
    fun cacheAsset(url: String, listener: DownloadListener) {
        listenersByUrl.getOrPut(url) { mutableListOf() }.let { if (!it.contains(listener)) it.add(listener) }
        downloads().addDownload(DownloadRequest.Builder(url, Uri.parse(url)).build())
    }

    /**
     * Stops and drops the download of [id] (its URL) and forgets its listeners.
     */
    fun releaseDownload(id: String) {
        listenersByUrl.remove(id)
        downloadManager?.removeDownload(id)
    }
}

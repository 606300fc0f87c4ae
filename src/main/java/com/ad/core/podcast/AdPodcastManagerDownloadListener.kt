/*
 * Callbacks a listener gets about one DownloadableAsset's download: byte progress, completion or
 * an error, each naming its AdPodcastManager.
 */
package com.ad.core.podcast

interface AdPodcastManagerDownloadListener {
    fun didDownload(adPodcastManager: AdPodcastManager, bytesDownloaded: Long, bytesExpected: Long, asset: DownloadableAsset)

    fun didFinishDownload(adPodcastManager: AdPodcastManager, asset: DownloadableAsset)

    fun didReceive(adPodcastManager: AdPodcastManager, error: Error, asset: DownloadableAsset)
}

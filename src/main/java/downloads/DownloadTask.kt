package downloads

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import com.ad.core.podcast.DownloadState
import com.ad.core.podcast.DownloadableAsset
import download.DownloadManager
import java.io.File

/**
 * Follows one download's work: reports its progress to the download listeners and, once it ends,
 * moves the ".part" file to [path], tells the listeners and runs [completion] with the outcome.
 */
class DownloadTask(
    private val liveData: LiveData<WorkInfo>,
    private val downloadManager: DownloadManager,
    private val asset: DownloadableAsset,
    private val completion: (Boolean) -> Unit,
    private val path: String
) : Observer<WorkInfo> {

    override fun onChanged(workInfo: WorkInfo?) {
        workInfo ?: return
        val owner = downloadManager.owner
        downloadManager.removeClearedListeners()
        val listeners = downloadManager.downloadListeners.mapNotNull { it.get() }
        when (workInfo.state) {
            WorkInfo.State.RUNNING -> {
                val total = workInfo.progress.getLong("total", 0L)
                val length = workInfo.progress.getLong("fileLength", -1L)
                if (length > 0) asset.expectedContentLength = length
                listeners.forEach { it.didDownload(owner, total, length, asset) }
            }
            WorkInfo.State.SUCCEEDED -> {
                val part = File(target() + ".part")
                val done = part.exists() && part.renameTo(File(target()))
                asset.state = if (done) DownloadState.ready else DownloadState.failed
                if (done) {
                    listeners.forEach { it.didFinishDownload(owner, asset) }
                } else {
                    listeners.forEach { it.didReceive(owner, Error("Could not store the download of ${asset.url}"), asset) }
                }
                finish(done)
            }
            WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> {
                asset.state = DownloadState.failed
                listeners.forEach { it.didReceive(owner, Error("Download of ${asset.url} ${workInfo.state.name.lowercase()}"), asset) }
                finish(false)
            }
            else -> Unit
        }
    }

    private fun target(): String = if (path.startsWith("file://")) path.removePrefix("file://") else path

    private fun finish(success: Boolean) {
        liveData.removeObserver(this)
        completion(success)
    }
}

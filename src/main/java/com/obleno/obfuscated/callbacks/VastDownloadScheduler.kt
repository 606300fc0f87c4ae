/*
 * Second step of the offline flow. Given the VAST XML fetched for a session, it saves the XML for
 * the destination and enqueues a one-time WorkManager job running DownloadWorker to fetch the
 * session URL. The job's constraints come from the download manager's conditions. A DownloadTask
 * then observes the job's state, holding a DownloadableAsset for the source URI and a VastParser
 * as its completion. A null XML or a missing download manager instead reports failure to the fetch
 * context's callback.
 */
package com.obleno.obfuscated.callbacks

import android.webkit.MimeTypeMap
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.ad.core.podcast.DownloadCondition
import com.ad.core.podcast.DownloadState
import com.ad.core.podcast.DownloadableAsset
import com.ad.core.podcast.internal.DownloadWorker
import downloads.DownloadTask
import java.util.concurrent.TimeUnit

class VastDownloadScheduler(val context: VastSessionCallback) : (String?) -> Unit {
    override fun invoke(vastXml: String?) {
        // Both failure branches send the same message, so the caller cannot tell a null XML from a
        // missing download manager.
        vastXml?.let {
            // Saved before the download manager is checked, so the XML is kept even when no
            // download gets scheduled.
            context.context.podcastManager.saveVastFile(it, context.context.destination)

            context.context.podcastManager.adDownloadManager?.also { dlm ->
                context.context.uri.also { uri ->
                    context.uri.also { url ->
                        val destinationPath = context.context.destination.toString()
                        // Built before the job is queued and handed to DownloadTask below as its
                        // completion. It keeps the XML so it can be parsed after the download.
                        val completion = VastParser(it, this)

                        // The worker downloads into a ".part" file next to the destination
                        Data.Builder()
                                .putString("from", url.toString())
                                .putString("to", "$destinationPath.part")
                                .build().also { data ->
                                    Constraints.Builder()
                                            .setRequiredNetworkType(NetworkType.CONNECTED).also { builder ->
                                                dlm.conditions?.also { conditions ->
                                                    builder.setRequiresBatteryNotLow(conditions.contains(
                                                            DownloadCondition.BatteryNotLow
                                                    ))
                                                    // Each flag is set from membership in the
                                                    // conditions, so a condition that is absent turns
                                                    // that requirement off.
                                                    builder.setRequiresCharging(conditions.contains(
                                                            DownloadCondition.OnlyWhenCharging
                                                    ))
                                                    builder.setRequiresStorageNotLow(conditions.contains(
                                                            DownloadCondition.StorageNotLow
                                                    ))

                                                    // NOT_ROAMING replaces CONNECTED. Without any
                                                    // conditions, the job only needs a network
                                                    // connection.
                                                    if (conditions.contains(DownloadCondition.NotRoaming)) {
                                                        builder.setRequiredNetworkType(NetworkType.NOT_ROAMING)
                                                    }
                                                }
                                            }.build().also { constraints ->
                                                OneTimeWorkRequest.Builder(DownloadWorker::class.java).setConstraints(
                                                        constraints
                                                ).setInitialDelay(
                                                        0, TimeUnit.SECONDS
                                                ).setInputData(
                                                        data
                                                ).build().also { workRequest ->
                                                    val type = if (uri.scheme == "content") {
                                                        // content: URIs take their type from the
                                                        // ContentResolver. Other URIs use the URL extension,
                                                        // e.g. .../ep.mp3 gives mp3 and then audio/mpeg. If
                                                        // no extension or type is found, the value falls
                                                        // back to "unknown".
                                                        dlm.context.contentResolver.getType(uri)
                                                    } else {
                                                        MimeTypeMap.getFileExtensionFromUrl(uri.toString()).let { ext ->
                                                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                                                        }
                                                    } ?: "unknown"

                                                    // Starts in the downloading state, targets the
                                                    // destination, and is handed to DownloadTask below.
                                                    val stateMachine = DownloadableAsset(
                                                            uri,
                                                            type,
                                                            0L,
                                                            DownloadState.downloading,
                                                            context.context.destination
                                                    )

                                                    // The work is unique per destination path. With
                                                    // REPLACE, enqueueing again for the same destination
                                                    // cancels the earlier job and runs this one.
                                                    WorkManager.getInstance(dlm.context)
                                                            .enqueueUniqueWork(destinationPath, ExistingWorkPolicy.REPLACE, workRequest)

                                                    // Follows the work state to report the download progress and result
                                                    val workInfo = WorkManager.getInstance(dlm.context)
                                                            .getWorkInfoByIdLiveData(workRequest.id)
                                                    // observeForever is not tied to a lifecycle, so the
                                                    // observer keeps receiving state changes until it is
                                                    // removed.
                                                    workInfo.observeForever(
                                                            DownloadTask(
                                                                    workInfo,
                                                                    dlm,
                                                                    stateMachine,
                                                                    completion,
                                                                    destinationPath
                                                            )
                                                    )
                                                }
                                            }
                                }
                    }
                }
            } ?: run {
                // No download manager: the XML was saved, but no download is scheduled.
                context.context.callback?.also { it(false, Exception("Could not fetch VAST information")) }
            }
        } ?: run {
            // Reached when the session's VAST fetch produced no XML.
            context.context.callback?.also { it(false, Exception("Could not fetch VAST information")) }
        }
    }
}

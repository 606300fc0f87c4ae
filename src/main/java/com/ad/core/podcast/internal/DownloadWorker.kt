/*
 * Downloads the URL given under the "from" input key to the file path under "to" as a WorkManager
 * coroutine job, with the transfer on the IO dispatcher. doWork streams the body in 4 KB chunks
 * and publishes progress through reportProgress. Status is "success" at the start and about every
 * 100 KB, "cancel" when the worker is stopped, and "finish" once the copy loop ends. A non-200
 * response or an exception thrown inside the try block ends in failure.
 */
package com.ad.core.podcast.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.Data
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadWorker(appContext: Context, workerParameters: WorkerParameters) : CoroutineWorker(appContext, workerParameters) {

    override suspend fun doWork(): Result {
        // A missing key fails at once, before any network access.
        val from = inputData.getString("from") ?: return Result.failure()
        val to = inputData.getString("to") ?: return Result.failure()

        return withContext(Dispatchers.IO) {
            val url = URL(from)
            try {
                val connection = url.openConnection() as HttpURLConnection
                connection.connect()
                // contentLength is -1 when the server sends no length, so fileLength and the final
                // report can be -1.
                val fileLength = connection.contentLength.toLong()
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream(connection.inputStream).use { bufferedInputStream ->
                        FileOutputStream(to,false).use { bufferedOutputStream ->
                            reportProgress(0,fileLength,"success")
                            val data = ByteArray(1024 * 4)
                            var total = 0L
                            // Counts down the bytes left until the next report; at 4096 bytes per
                            // read, 102400 bytes is 25 full reads.
                            var mark = 1024L * 100
                            var count: Int
                            while (bufferedInputStream.read(data, 0, data.size).also { count = it } != -1) {
                                bufferedOutputStream.write(data, 0, count)
                                total += count
                                // 如果是取消的话，汇报状态，并退出
                                if (isStopped) {
                                    reportProgress(total,fileLength,"cancel")
                                    break
                                }

                                // 每下载多少字节，汇报一次
                                mark -= count
                                if(mark<=0){
                                    // Adding instead of resetting carries any overshoot into the
                                    // next window.
                                    mark+=(1024L * 100)
                                    reportProgress(total,fileLength,"success")
                                }
                            }
                            bufferedOutputStream.flush()
                        }
                    }
                    // 下载成功进度更新到最大值，并断开连接
                    reportProgress(fileLength,fileLength,"finish")

                    connection.disconnect()
                    // Also reached after a cancel break, so the final report is "finish" and the
                    // result is success.
                    Result.success()
                } else {
                    return@withContext Result.failure()
                }
            } catch (e: Exception) {
                // An exception leaves any bytes already written in the target file.
                return@withContext Result.failure()
            }
        }
    }


    /**
     * Readers of the progress Data find the values under the keys total, fileLength and status.
     */
    private suspend fun reportProgress(total: Number, fileLength: Long, status: String) {
        setProgress(Data.Builder().putAll(mapOf("total" to total, "fileLength" to fileLength, "status" to status)).build())
    }
}

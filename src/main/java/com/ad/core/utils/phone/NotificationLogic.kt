/*
 * Posts local notifications on one channel identified by channelId, numbering each from a counter
 * that starts at notificationStartId. On Android O and later the platform needs the channel to
 * exist, so initializeLogic creates it before notifications are shown. cleanupLogic deletes the
 * channel so it can be created again. showNotification can download a large icon off the main
 * thread, then builds the notification through constructNotification and posts it under a fresh
 * id. Every entry point does nothing when AdSDK.applicationContext is null.
 */
package com.ad.core.utils.phone

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.ad.core.AdSDK
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

internal class NotificationLogic (private val channelId: String, notificationStartId: Int) {
    internal var channel: NotificationChannel? = null
    /**
     * Incremented before each use, so the first notification gets notificationStartId + 1 and
     * successive notifications from this instance do not replace one another.
     */
    private var notificationId: Int = notificationStartId

    /**
     * Posts with no action buttons, under the id that constructNotification has just allocated.
     */
    private fun displayNotification(context: Context, title: String, text: String, icon: Bitmap?, autoCancel: Boolean?,
                                    contentIntent: PendingIntent?) {
        val notification = constructNotification(context, title, text, icon, autoCancel, contentIntent, null)
        NotificationManagerCompat.from(context).notify(notification.first, notification.second)
    }

    fun initializeLogic(disableSound: Boolean) {
        val applicationContext = AdSDK.applicationContext ?: return
        val channelName = AdSDK.applicationName

        // The null check makes repeated calls do nothing until cleanupLogic clears channel; below
        // O, channel stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel == null) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, channelName, importance)
            channel.apply { description = "" }
            if (disableSound) {
                channel.setSound(null, null)
            }
            val notificationManager = ContextCompat.getSystemService(applicationContext, NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
            this.channel = channel
        }
    }

    fun cleanupLogic() {
        val applicationContext = AdSDK.applicationContext ?: return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel != null) {
            ContextCompat.getSystemService(applicationContext, NotificationManager::class.java)?.deleteNotificationChannel(channelId)
            channel = null
        }
    }

    fun showNotification(title: String, text: String, iconUrlString: String?, autoCancel: Boolean?,
                                 pendingIntent: PendingIntent?) {
        val applicationContext = AdSDK.applicationContext ?: return

        // A null or blank URL skips the download and posts synchronously on the calling thread.
        if (iconUrlString != null && iconUrlString.trim().isNotEmpty()) {
            // If the download or decode throws, this handler still posts the notification on the
            // main thread, without a large icon.
            val exceptionHandler = CoroutineExceptionHandler { _, _ ->
                CoroutineScope(Dispatchers.Main).launch {
                    displayNotification(applicationContext, title, text, null, autoCancel, pendingIntent)
                }
            }
            CoroutineScope(exceptionHandler).launch {
                launch(Dispatchers.Main) {
                    // The stream is read on the IO dispatcher. If BitmapFactory cannot decode it,
                    // icon is null and the notification has no large icon.
                    val icon = withContext(Dispatchers.IO) { URL(iconUrlString).openConnection().inputStream.let{ BitmapFactory.decodeStream(it) } }
                    displayNotification(applicationContext, title, text, icon, autoCancel, pendingIntent)
                }
            }
        } else {
            displayNotification(applicationContext, title, text, null, autoCancel, pendingIntent)
        }
    }

    fun constructNotification(context: Context, title: String, text: String, bitmap: Bitmap?, autoCancel: Boolean?,
                                             pendingIntent: PendingIntent?, actions: List<Triple<Int, String, PendingIntent>>?
    ): Pair<Int, Notification> {
        val channelId = channelId
        // Only an empty title falls back to the application name; a whitespace-only title is kept
        // as is.
        val applicationTitle = title.takeIf { it.isNotEmpty() } ?: AdSDK.applicationName
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .apply {
                setContentTitle(applicationTitle)
                setContentText(text)

                setPriority(NotificationCompat.PRIORITY_DEFAULT)

                // Any exception while reading or setting the app's icon is swallowed, leaving the
                // builder without a small icon.
                try {
                    val icon = context.applicationInfo.icon
                    setSmallIcon(icon)
                } catch (exception: Exception) { /* Do nothing */ }

                // A null autoCancel leaves the builder's default in place.
                autoCancel?.let { setAutoCancel(it) }
                bitmap?.let { setLargeIcon(it) }
                pendingIntent?.let { setContentIntent(it) }

                // Each Triple is (icon, title, intent) for one action button, added in list order.
                actions?.let {
                    for (action in it) {
                        addAction(action.first, action.second, action.third)
                    }
                }
            }
        val notificationId = ++this.notificationId
        val notification = notificationBuilder.build()
        return Pair(notificationId, notification)
    }
}

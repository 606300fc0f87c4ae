package obleno

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ad.core.AdSDK
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.core.OblenoCoreManager
import com.obleno.core.zc.ZCManager

/**
 * Entry point of the audio-ad SDK.
 */
object OblenoSdk {

    private var startedActivities = 0

    /**
     * Sets up the SDK's shared state for [application]; a second call only updates the ids.
     */
    @JvmStatic
    fun init(application: Application, config: OblenoSdkConfig) {
        OblenoCoreManager.playerId = config.playerId
        OblenoCoreManager.installationId = config.installId
        ZCManager.installationId = config.installId
        if (AdSDK.applicationContext != null) return
        AdSDK.applicationContext = application.applicationContext
        AdSDK.analytics = AnalyticsCollector()
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedActivities++
                AdSDK.isInForeground = true
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities = (startedActivities - 1).coerceAtLeast(0)
                AdSDK.isInForeground = startedActivities > 0
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}

package obleno

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.room.Room
import com.ad.core.AdSDK
import com.ad.core.module.ModuleLifecycleManager
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.core.OblenoCoreManager
import com.obleno.core.analytics.internal.UploadAnalyticsWorker
import com.obleno.core.db.internal.OblenoCoreDatabase
import com.obleno.core.zc.ZCEventType
import com.obleno.core.zc.ZCManager
import com.obleno.core.zc.ZCManagerListener
import com.obleno.core.zc.model.ZCConfig
import com.obleno.datacollector.DataCollectorManager
import com.obleno.mercury.plugin.config.ConfigMercuryAnalyticsPlugin
import com.obleno.obfuscated.analytics.MercuryAnalyticsConnector
import com.obleno.obfuscated.analytics.MercuryPluginDependencies
import com.obleno.obfuscated.analytics2.AWSPinpointConnector
import com.obleno.obfuscated.zcconfig.ModuleConfigResolver
import com.obleno.omsdk.plugin.OmsdkPlugin

/**
 * Entry point of the audio-ad SDK.
 */
object OblenoSdk {

    private var startedActivities = 0

    private var pinpoint: AWSPinpointConnector? = null

    private var mercury: MercuryAnalyticsConnector? = null

    /** Each remote config starts the modules it enables and, once, the Pinpoint and Mercury connectors it sets up. */
    private val configListener = object : ZCManagerListener {
        override fun onReceiveZCEvent(zcConfig: ZCConfig, eventType: ZCEventType) {
            ModuleLifecycleManager.initializeEnabledModules(ModuleConfigResolver)
            val analytics = zcConfig.analytics
            if (pinpoint == null && analytics?.connectors?.containsKey("pinpoint") == true) {
                pinpoint = AWSPinpointConnector(analytics).also { AdSDK.analytics?.addConnector(it) }
            }
            val mercuryConfig = zcConfig.modules.values.filterIsInstance<ConfigMercuryAnalyticsPlugin>().firstOrNull()
            if (mercury == null && mercuryConfig != null) {
                mercury = MercuryAnalyticsConnector(MercuryPluginDependencies(mercuryConfig, AdSDK.applicationContext!!)).also { AdSDK.analytics?.addConnector(it) }
            }
        }
    }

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
        OblenoCoreManager.oblenoCoreDatabase = Room.databaseBuilder(application, OblenoCoreDatabase::class.java, UploadAnalyticsWorker.DATABASE_NAME).fallbackToDestructiveMigration().build()
        ModuleLifecycleManager.addModule(DataCollectorManager)
        ModuleLifecycleManager.addModule(OmsdkPlugin)
        ZCManager.addListener(configListener)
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

/*
 * Gathers device, audio, consent and ad state on a timer, serializes it as JSON or protobuf, and
 * POSTs it to the polling endpoint under the configured base URL. Configuration comes from
 * ZCManager at construction and from its listener afterwards. Both paths go through applyConfig
 * into baseUrl and pollingConfig. setRunning starts or stops a self-reposting Runnable on a
 * main-looper Handler. Each run calls collectAndUpload and then reposts itself with the interval
 * for the current phase. collectAndUpload builds headers and body on the IO dispatcher, uploads
 * them, and reports the result through analytics logging and a completion callback.
 */
package com.obleno.obfuscated.deviceinfo

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ad.core.AdSDK
import com.ad.core.module.AdDataForModules
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.log.DefaultLogger
import com.obleno.core.OblenoCoreManager
import com.obleno.core.adFetcher.PermissionsEncoder
import com.obleno.core.zc.ZCEventType
import com.obleno.core.zc.ZCManager
import com.obleno.core.zc.ZCManagerListener
import com.obleno.core.zc.model.ZCConfig
import com.obleno.datacollector.DataCollectorManager
import com.obleno.datacollector.config.ConfigDataCollector
import com.obleno.datacollector.config.ConfigPolling
import com.obleno.datacollector.config.DataFormatEnum
import com.obleno.datacollector.internal.model.AdInfoModel
import com.obleno.datacollector.internal.model.AudioDeviceModel
import com.obleno.datacollector.internal.model.AudioSessionModel
import com.obleno.datacollector.internal.model.CurrentRouteModel
import com.obleno.datacollector.internal.model.HeaderFieldsModel
import com.obleno.datacollector.internal.model.PollingEndpointModel
import com.obleno.datacollector.internal.model.PrivacyRegulationsModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Polling collector — fetch-based periodic data collection.
 */
class PollingCollector(
    private var modules: AdDataForModules?,
    private var listenerId: String?,
    private var limitAdTracking: Boolean,
    private var type: AdBreakCollector.CollectionPhase
) {

    /**
     * Replaced as a whole by applyConfig. The enabled flag and both intervals are read from it
     * again at every scheduling step and every upload.
     */
    private var pollingConfig: ConfigPolling = ConfigPolling()
    /**
     * Null until a config supplies a value; collectAndUpload refuses to run while it is null.
     */
    private var baseUrl: String? = null
    /**
     * Last requested state, compared in setRunning so that repeated calls with the same value do
     * nothing.
     */
    private var running: Boolean = false
    /**
     * Bound to the main looper, so pollTask and all its reposts run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * A default ConfigDataCollector is used when the module entry is missing or has another type,
     * so every event still goes through applyConfig.
     */
    private val configListener = object : ZCManagerListener {
        override fun onReceiveZCEvent(zcConfig: ZCConfig, eventType: ZCEventType) {
            val cfg = zcConfig.modules[DataCollectorManager.moduleId]
                as? ConfigDataCollector ?: ConfigDataCollector()
            applyConfig(cfg)
        }
    }

    /**
     * Reads the config ZCManager already holds before subscribing, so the instance has a base URL
     * and polling settings even if no later event arrives.
     */
    init {
        val cfg = ZCManager.zcConfig.modules[DataCollectorManager.moduleId]
            as? ConfigDataCollector ?: ConfigDataCollector()
        applyConfig(cfg)
        ZCManager.addListener(configListener)
    }

    /**
     * Only stores the values and does not reschedule. A post that is already pending keeps its old
     * delay, and a new interval takes effect when pollTask next computes its delay.
     */
    fun applyConfig(config: ConfigDataCollector) {
        DefaultLogger.d("Collector", "polling enabled:${config.enabled}")
        baseUrl = config.baseURL
        pollingConfig = config.endpoints.polling
    }

    /**
     * Every state change first removes pending pollTask posts, so toggling never leaves two chains
     * running. Starting waits one full interval before the first upload. Interval values are
     * multiplied by 1000 for postDelayed's milliseconds, e.g. uploadInterval 30.0 outside an ad
     * break gives 30000 ms.
     */
    fun setRunning(running: Boolean) {
        if (this.running == running) return
        this.running = running
        handler.removeCallbacks(pollTask)
        if (running) {
            val delay = when (type) {
                AdBreakCollector.CollectionPhase.OUTSIDE_AD_BREAK ->
                    (pollingConfig.uploadInterval * 1000.0).toLong()
                AdBreakCollector.CollectionPhase.AD_BREAK ->
                    (pollingConfig.adBreakInterval * 1000.0).toLong()
                else -> return
            }
            handler.postDelayed(pollTask, delay)
        }
    }

    /**
     * Calls collectAndUpload without a completion callback, then reposts itself, re-reading type
     * and pollingConfig each time. A phase other than the two handled ends the chain.
     */
    private val pollTask = object : Runnable {
        override fun run() {
            collectAndUpload()
            // Schedule the next poll according to the current phase
            val delay = when (type) {
                AdBreakCollector.CollectionPhase.OUTSIDE_AD_BREAK ->
                    (pollingConfig.uploadInterval * 1000.0).toLong()
                // For example, adBreakInterval 2.5 gives a 2500 ms gap.
                AdBreakCollector.CollectionPhase.AD_BREAK ->
                    (pollingConfig.adBreakInterval * 1000.0).toLong()
                else -> return
            }
            handler.postDelayed(this, delay)
        }
    }

    /**
     * Reports false at once, before any work, when no base URL is set (logged as MALFORMED_URL) or
     * polling is disabled (not logged). Otherwise it logs a start, builds the payload off the main
     * thread and ends in completionBlock: true after a successful POST, false after an upload
     * failure or any exception while building.
     */
    private fun collectAndUpload(completionBlock: (Boolean) -> Unit = NoOpCallback) {
        val baseUrlValue = baseUrl
        if (baseUrlValue == null) {
            DataCollectorManager.analyticsLogError(
                SDKError.SDKErrorCode.MALFORMED_URL, "polling")
            completionBlock(false)
            return
        }

        if (!pollingConfig.enabled) {
            completionBlock(false)
            return
        }

        DataCollectorManager.analyticsLogStart("polling")

        var baseUrl = baseUrlValue
        // Ensures one separator before the endpoint name: "x/api" becomes "x/api/" and then
        // "x/api/polling". A base that already ends in a slash is kept as it is, and an empty base
        // stays empty.
        if (baseUrl.isNotEmpty() && baseUrl.last() != '/') {
            baseUrl = "$baseUrl/"
        }
        val dataFormat = pollingConfig.dataFormat

        // Shared tail for both outcomes of payload building: success sends the POST, and failure
        // logs BAD_DATA_AFTER_SERIALIZATION.
        val uploadData: (Boolean, Map<String, String>, ByteArray) -> Unit = { success, headers, body ->
            if (success) {
                val url = "$baseUrl" + "polling"
                val uploadTask = URLDataTask(
                    url,
                    Utils.HttpMethodEnum.POST,
                    headers,
                    body,
                    60000
                )
                uploadTask.execute { _, resultIO ->
                    if (resultIO is ResultIO.Success) {
                        DataCollectorManager.analyticsLogFinish("polling")
                        completionBlock(true)
                    } else {
                        // A failure that is not an SDKError is still logged, with a null error
                        // code.
                        val error = resultIO.failure as? SDKError
                        DataCollectorManager.analyticsLogError(error?.sdkErrorCode, "polling")
                        completionBlock(false)
                    }
                }
            } else {
                DataCollectorManager.analyticsLogError(
                    SDKError.SDKErrorCode.BAD_DATA_AFTER_SERIALIZATION, "polling")
                completionBlock(false)
            }
        }

        // Build headers + body off the main thread
        CoroutineScope(Dispatchers.Main).launch {
            // Launched on Main, so uploadData is called back on the main thread; only the block
            // inside withContext runs on IO.
            try {
                val (headers, body) = withContext(Dispatchers.IO) {
                    // Tries two BuildConfig classes in turn and falls back to UNKNOWN when neither
                    // gives a version name.
                    val clientVersion =
                        Utils.getBuildVersionName("com.obleno.sdk.BuildConfig")
                            ?: Utils.getBuildVersionName("com.ad.core.BuildConfig") ?: "UNKNOWN"
                    // One timestamp is used by the Timestamp header, the body header fields and
                    // the ad info, so all three always agree.
                    val timestamp = System.currentTimeMillis()
                    val gdprValue = OblenoCoreManager.gdprConsent.rawValue
                    val ccpaValue = OblenoCoreManager.ccpaConfig.stringValue()

                    // Build ad info model
                    val currentAdInformation: AdInfoModel? = modules?.let { module ->
                        val duration = module.duration?.let { it * 1000.0 }?.toLong()
                        // No ad info is sent without a duration. The duration is scaled by 1000,
                        // e.g. 12.5 becomes 12500.
                        if (duration != null) {
                            AdInfoModel(duration, module.id ?: "unknown", timestamp)
                        } else null
                    }

                    // Build headers
                    val allPermissionsString = if (AdSDK.applicationContext != null)
                        // The permission string is only built when an application context exists;
                        // otherwise that body field is null.
                        PermissionsEncoder.getOblenoPermissionsString() else null

                    // Mirrors the header fields placed in the body, with missing IDs sent as empty
                    // or UNKNOWN. Content-Type follows dataFormat: protobuf for PROTO, JSON for
                    // anything else.
                    val headerMap = mapOf(
                        "ListenerID" to (listenerId ?: ""),
                        "LimitAdTracking" to limitAdTracking.toString(),
                        "PlayerID" to (OblenoCoreManager.playerId ?: "UNKNOWN"),
                        "InstallationID" to (ZCManager.installationId ?: ""),
                        "SchemaVersion" to "2",
                        "ClientVersion" to clientVersion,
                        "Timestamp" to timestamp.toString(),
                        "GDPRConsentValue" to gdprValue.toString(),
                        "CCPAConsentValue" to ccpaValue,
                        "Content-Type" to if (dataFormat == DataFormatEnum.PROTO) "application/x-protobuf" else "application/json"
                    )

                    // Collect all device info
                    val wifiInfo = DeviceInfoUtils.getWifiInfo(AdSDK.applicationContext)
                    val recordAudioAuthorization =
                        DeviceInfoUtils.getRecordAudioAuthorization(AdSDK.applicationContext)
                    val audioOutputInfo =
                        DeviceInfoUtils.getAudioOutputInfo(AdSDK.applicationContext)
                    val batteryInfo = DeviceInfoUtils.getBatteryInfo(AdSDK.applicationContext)
                    val bluetoothInfo = DeviceInfoUtils.getBluetoothInfo(AdSDK.applicationContext)

                    // Maps the 0–255 system brightness setting to 0.0–1.0 (128 gives about 0.502).
                    // The value -1.0 marks a missing context or an unreadable setting.
                    val screenBrightness = AdSDK.applicationContext?.let { ctx ->
                        try {
                            val brightness = android.provider.Settings.System.getInt(
                                ctx.contentResolver,
                                android.provider.Settings.System.SCREEN_BRIGHTNESS
                            )
                            brightness.toDouble() / 255.0
                        } catch (_: Exception) { -1.0 }
                    } ?: -1.0

                    // Null when there is no context or the UI mode service is unavailable.
                    val currentUiMode = AdSDK.applicationContext?.let { ctx ->
                        val uiModeManager = ctx.getSystemService(Context.UI_MODE_SERVICE) as? android.app.UiModeManager
                        uiModeManager?.currentModeType
                    }

                    // Audio session model
                    val currentAudioSessionRoute = AdSDK.applicationContext?.let { ctx ->
                        try {
                            val mediaRouter = ctx.getSystemService(Context.MEDIA_ROUTER_SERVICE)
                                as android.media.MediaRouter
                            val route = mediaRouter.getSelectedRoute(
                                android.media.MediaRouter.ROUTE_TYPE_LIVE_AUDIO)
                            // RouteInfo.getDeviceType exists only from API 24 (N), so older
                            // devices report the route category name instead. Any exception turns
                            // the whole audio session model into null.
                            val type = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                route.deviceType.toString()
                            } else {
                                route?.category?.name?.toString()
                            }
                            if (type != null) {
                                AudioSessionModel(
                                    CurrentRouteModel(
                                        listOf(AudioDeviceModel(route.name.toString(), type, null)),
                                        null
                                    ),
                                    DeviceInfoUtils.getCurrentAudioRoute(ctx)
                                )
                            } else null
                        } catch (_: Exception) { null }
                    }

                    // Drain transitions
                    val transitions = DataCollectorManager.transitionManager?.let { tm ->
                        val items = tm.items + tm.pending
                        // Sends items plus pending as one list, then clears items only, so pending
                        // entries stay in the manager. Because + builds a new list, clearing items
                        // does not empty the snapshot being sent. The value is null when there is
                        // no transition manager.
                        tm.items.removeAll(tm.items.toSet())
                        items
                    }

                    val oblenoPermissions = allPermissionsString

                    val pollingData = PollingEndpointModel(
                        headerFields = HeaderFieldsModel(
                            listenerID = listenerId ?: "",
                            limitAdTracking = limitAdTracking,
                            playerID = OblenoCoreManager.playerId ?: "UNKNOWN",
                            installationID = ZCManager.installationId ?: "",
                            schemaVersion = 2,
                            clientVersion = clientVersion,
                            timestamp = timestamp,
                            privacyRegulations = PrivacyRegulationsModel(
                                gdprConsentValue = gdprValue,
                                ccpaConsentValue = ccpaValue
                            )
                        ),
                        wifiInfo = wifiInfo,
                        recordAudioInfo = recordAudioAuthorization,
                        audioOutputInfo = audioOutputInfo,
                        batteryInfo = batteryInfo,
                        bluetoothInfo = bluetoothInfo,
                        currentAdInformation = currentAdInformation,
                        screenBrightness = screenBrightness,
                        currentUiMode = currentUiMode,
                        currentAudioSessionRoute = currentAudioSessionRoute,
                        transitions = transitions,
                        oblenoPermissions = oblenoPermissions
                    )

                    // JSON goes through the shared Moshi adapter as UTF-8 text; PROTO uses the
                    // model's protoStructure bytes.
                    val bodyBytes = when (dataFormat) {
                        DataFormatEnum.JSON -> {
                            payloadAdapter.toJson(pollingData).toByteArray(Charsets.UTF_8)
                        }
                        DataFormatEnum.PROTO -> {
                            pollingData.protoStructure?.toByteArray() ?: "".toByteArray(Charsets.UTF_8)
                        }
                    }

                    // Returned as a pair so the destructuring outside gets headers and body
                    // together from the IO block.
                    Pair(headerMap, bodyBytes)
                }

                uploadData(true, headers, body)
            } catch (e: Exception) {
                // Any exception from the IO block ends here and is reported as a serialization
                // failure, with empty headers and body.
                uploadData(false, emptyMap(), ByteArray(0))
            }
        }
    }

    companion object {
        /**
         * Built once in the companion and shared by every instance. KotlinJsonAdapterFactory lets
         * Moshi map the Kotlin model by reflection.
         */
        val payloadAdapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(com.obleno.datacollector.internal.model.PollingEndpointModel::class.java)
    }

    /**
     * Default completion callback, so pollTask can call collectAndUpload without passing one.
     */
    private object NoOpCallback : (Boolean) -> Unit {
        override fun invoke(p1: Boolean) {}
    }
}

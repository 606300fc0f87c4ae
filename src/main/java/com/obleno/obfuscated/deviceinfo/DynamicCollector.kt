package com.obleno.obfuscated.deviceinfo

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.ad.core.AdSDK
import com.ad.core.AdvertisementSettings
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.log.DefaultLogger
import com.obleno.core.OblenoCoreManager
import com.obleno.core.zc.ZCEventType
import com.obleno.core.zc.ZCManager
import com.obleno.core.zc.ZCManagerListener
import com.obleno.core.zc.model.ZCConfig
import com.obleno.datacollector.DataCollectorManager
import com.obleno.datacollector.config.ConfigDataCollector
import com.obleno.datacollector.config.ConfigDynamic
import com.obleno.datacollector.config.DataFormatEnum
import com.obleno.datacollector.internal.model.DynamicEndpointModel
import com.obleno.datacollector.internal.model.HeaderFieldsModel
import com.obleno.datacollector.internal.model.PrivacyRegulationsModel
import com.obleno.datacollector.internal.model.SensorDataModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Samples accelerometer and gyroscope data in repeating windows and posts each batch to the
 * "dynamic" endpoint. Config comes through applyConfig, which the zero-config listener calls.
 */
internal class DynamicCollector {

    private val zcListener = object : ZCManagerListener {
        override fun onReceiveZCEvent(zcConfig: ZCConfig, eventType: ZCEventType) {
            // If the config has no data collector module, a default ConfigDataCollector is
            // applied. Passing false lets applyConfig decide whether scheduling must restart.
            this@DynamicCollector.applyConfig(determineStopCollect = false, zcConfig.modules[DataCollectorManager.moduleId] as? ConfigDataCollector ?: ConfigDataCollector())
        }
    }
    private var baseUrl: String? = null
    private var config = ConfigDynamic()
    private var sensorExecutor: ScheduledThreadPoolExecutor? = null
    private var collectFuture: ScheduledFuture<*>? = null
    private var sendFuture: ScheduledFuture<*>? = null
    // Registers the sensor listeners when set to true, unregisters them and uploads pending samples when set to false
    private var collecting = false
        set(value) {
            // Repeated assignments of the same value do nothing, so listeners are never registered
            // twice and pending samples are never uploaded twice.
            if (value == field) return
            field = value
            if (value) {
                if (!config.enabled) {
                    // Collection cannot start while the config is disabled; the flag drops back to
                    // false.
                    field = false
                    return
                }
                // Frequency is in Hz and becomes a sampling period in microseconds. For example,
                // 50 Hz gives 1000000 / 50 = 20000 µs. A frequency of 0 leaves that sensor
                // unregistered and also avoids dividing by zero.
                if (config.accelerometer.frequency != 0) {
                    sensorManager?.registerListener(
                        accelerometerListener,
                        accelerometer,
                        1000000 / config.accelerometer.frequency
                    )
                }
                if (config.gyroscope.frequency != 0) {
                    sensorManager?.registerListener(
                        gyroscopeListener,
                        gyroscope,
                        1000000 / config.gyroscope.frequency
                    )
                }
            } else {
                sensorManager?.unregisterListener(accelerometerListener)
                sensorManager?.unregisterListener(gyroscopeListener)
                // Pending samples are uploaded only once a batch time has been recorded. The reset
                // makes the next window start without one.
                lastUploadTime?.let { uploadSamples(it) }
                lastUploadTime = null
                synchronized(this) {
                    accelerometerSamples.clear()
                    gyroscopeSamples.clear()
                }
            }
        }
    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var gyroscope: Sensor? = null
    private var lastUploadTime: Long? = null
    private var accelerometerSamples = ArrayList<SensorDataModel>()
    private var gyroscopeSamples = ArrayList<SensorDataModel>()
    private val accelerometerListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            // Events with fewer than three axis values are ignored.
            if (event == null || event.values.size < 3) return
            val sample =
                SensorDataModel(
                    event.values[0].toDouble(),
                    event.values[1].toDouble(),
                    event.values[2].toDouble(),
                    event.timestamp,
                    !AdSDK.isInForeground,
                    event.accuracy
                )
            synchronized(this) {
                accelerometerSamples.add(sample)
                // When either buffer reaches the limit, both buffers are flushed together. The
                // first time this happens in a window, lastUploadTime is still null, so nothing is
                // sent; only the time is recorded. Later flushes send the time of the previous
                // flush.
                if (accelerometerSamples.size >= config.maxUploadSamplesCount) {
                    lastUploadTime?.let { uploadSamples(it) }
                    lastUploadTime = System.currentTimeMillis()
                    accelerometerSamples.clear()
                    gyroscopeSamples.clear()
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }
    private val gyroscopeListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            if (event == null || event.values.size < 3) return
            val sample =
                SensorDataModel(
                    event.values[0].toDouble(),
                    event.values[1].toDouble(),
                    event.values[2].toDouble(),
                    event.timestamp,
                    !AdSDK.isInForeground,
                    event.accuracy
                )
            synchronized(this) {
                gyroscopeSamples.add(sample)
                // Mirrors the accelerometer listener. Reaching the limit here also clears the
                // accelerometer buffer.
                if (gyroscopeSamples.size >= config.maxUploadSamplesCount) {
                    lastUploadTime?.let { uploadSamples(it) }
                    lastUploadTime = System.currentTimeMillis()
                    accelerometerSamples.clear()
                    gyroscopeSamples.clear()
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    /** The sensors and the schedule are set up, and the current config applied, before config events are heard. */
    init {
        sensorManager = AdSDK.applicationContext?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        gyroscope = sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        sensorExecutor = ScheduledThreadPoolExecutor(1)
        applyConfig(determineStopCollect = true, ZCManager.zcConfig.modules[DataCollectorManager.moduleId] as? ConfigDataCollector ?: ConfigDataCollector())
        ZCManager.addListener(zcListener)
    }

    /**
     * With determineStopCollect false, scheduling is restarted only when a collection setting
     * differs from the current config. With true, it is always rescheduled. Either way, the new
     * config replaces the old one.
     */
    private fun applyConfig(determineStopCollect: Boolean, configModule: ConfigDataCollector) {
        DefaultLogger.d("Collector", "dynamic enabled:${configModule.enabled}")

        baseUrl = configModule.baseURL
        val newConfigDynamicEndpoint = configModule.endpoints.dynamic
        var stopCollect = determineStopCollect
        if (!determineStopCollect) {
            // Any changed setting cancels both pending tasks and stops collecting, so the new
            // timings take effect from a fresh cycle.
            if (config.enabled != newConfigDynamicEndpoint.enabled ||
                config.maxUploadSamplesCount != newConfigDynamicEndpoint.maxUploadSamplesCount ||
                config.collectDuration != newConfigDynamicEndpoint.collectDuration ||
                config.cycleInterval != newConfigDynamicEndpoint.cycleInterval ||
                config.accelerometer != newConfigDynamicEndpoint.accelerometer ||
                config.gyroscope != newConfigDynamicEndpoint.gyroscope
            ) {
                collectFuture?.cancel(false)
                collectFuture = null
                sendFuture?.cancel(false)
                sendFuture = null
                synchronized(this) {
                    collecting = false
                    stopCollect = true
                }
            }
        }
        config = newConfigDynamicEndpoint
        // A schedule is created only if collection is enabled and at least one sensor has a
        // non-zero frequency.
        if (stopCollect && config.enabled && (config.accelerometer.frequency != 0 || config.gyroscope.frequency != 0)) {
            collectFuture?.cancel(false)
            // Each cycle starts collecting at once, then schedules a stop after collectDuration
            // seconds. For example, cycleInterval 60 and collectDuration 10 give 10 s of sampling
            // in every 60 s. The first cycle runs with no delay.
            collectFuture = sensorExecutor?.scheduleAtFixedRate(
                {
                    synchronized(this) {
                        collecting = true
                    }
                    // A stop left over from the previous cycle is cancelled so it cannot end the
                    // new window early.
                    sendFuture?.cancel(false)
                    sendFuture = sensorExecutor?.schedule(
                        {
                            synchronized(this) {
                                collecting = false
                            }
                        },
                        (config.collectDuration * 1000).toLong(),
                        TimeUnit.MILLISECONDS
                    )
                },
                0,
                (config.cycleInterval * 1000).toLong(),
                TimeUnit.MILLISECONDS
            )
        }
    }

    /**
     * lastUploadTime is sent as part of the payload alongside the samples.
     */
    private fun uploadSamples(lastUploadTime: Long) {

        val accelerometerSamplesSnapshot: List<SensorDataModel>
        val gyroscopeSamplesSnapshot: List<SensorDataModel>
        // The buffers are copied and cleared under the lock, so listeners can keep adding samples
        // while the request is built and sent.
        synchronized(this) {
            accelerometerSamplesSnapshot = accelerometerSamples.toList()
            gyroscopeSamplesSnapshot = gyroscopeSamples.toList()
            accelerometerSamples.clear()
            gyroscopeSamples.clear()
        }

        // Nothing is sent when both snapshots are empty.
        if (accelerometerSamplesSnapshot.isEmpty() && gyroscopeSamplesSnapshot.isEmpty()) return

        val baseUrl = baseUrl
        // The upload result is not used
        val requestFinished: (Boolean) -> Unit = {}

        // A missing base URL is logged as a malformed URL. A disabled config drops the batch
        // without logging.
        if (baseUrl == null) {
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.MALFORMED_URL, "dynamic")
            requestFinished(false)
            return
        } else if (!config.enabled) {
            requestFinished(false)
            return
        }
        DataCollectorManager.analyticsLogStart("dynamic")

        var baseUrlStr = baseUrl
        // The separator makes the endpoint resolve as base + "/dynamic". An empty base is left
        // unchanged.
        if (baseUrlStr.isNotEmpty() && baseUrlStr.last() != '/') {
            val b = StringBuilder()
            b.append(baseUrlStr)
            b.append('/')
            baseUrlStr = b.toString()
        }

        // The caller supplies the advertising user id and the limit-tracking flag. A null id is
        // sent as an empty string.
        fun performRequest(userId: String?, limitAdTracking: Boolean) {
            val dataFormat = config.dataFormat
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // Headers and body are built on the IO dispatcher. The request is started from
                    // Main.
                    val (headers, body) = withContext(Dispatchers.IO) {
                        val clientVersion = Utils.getBuildVersionName("com.obleno.sdk.BuildConfig")
                            ?: Utils.getBuildVersionName("com.ad.core.BuildConfig")
                            ?: "UNKNOWN"
                        val timestamp = System.currentTimeMillis()
                        val gdprConsentValue = OblenoCoreManager.gdprConsent.rawValue
                        val ccpaConsentValue = OblenoCoreManager.ccpaConfig.stringValue()
                        val playerId = OblenoCoreManager.playerId ?: "UNKNOWN"
                        val installationId = ZCManager.installationId ?: ""
                        // The same values appear both as HTTP headers and inside the serialized
                        // payload. Schema version 2 appears in both places.
                        val headers = mapOf(
                            "ListenerID" to (userId ?: ""),
                            "LimitAdTracking" to limitAdTracking.toString(),
                            "PlayerID" to playerId,
                            "InstallationID" to installationId,
                            "SchemaVersion" to "2",
                            "ClientVersion" to clientVersion,
                            "Timestamp" to timestamp.toString(),
                            "GDPRConsentValue" to gdprConsentValue.toString(),
                            "CCPAConsentValue" to ccpaConsentValue,
                            "Content-Type" to if (dataFormat == DataFormatEnum.PROTO) "application/x-protobuf" else "application/json"
                        )

                        val headerFieldsModel =
                            HeaderFieldsModel(
                                userId ?: "",
                                limitAdTracking,
                                playerId,
                                installationId,
                                2,
                                clientVersion,
                                timestamp,
                                PrivacyRegulationsModel(gdprConsentValue, ccpaConsentValue)
                            )
                        val dynamicEndpointModel =
                            DynamicEndpointModel(
                                headerFieldsModel,
                                lastUploadTime,
                                accelerometerSamplesSnapshot,
                                gyroscopeSamplesSnapshot
                            )

                        // dataFormat is read once before launching, so a config change in the
                        // meantime does not switch the format of this request.
                        val body = when (dataFormat) {
                            DataFormatEnum.JSON -> jsonAdapter.toJson(dynamicEndpointModel).toByteArray()
                            // When no proto structure is available, the body is empty.
                            DataFormatEnum.PROTO -> dynamicEndpointModel.protoStructure?.toByteArray() ?: "".toByteArray()
                        }
                        Pair(headers, body)
                    }
                    // The request timeout is 60000 ms.
                    URLDataTask(
                        "${baseUrlStr}dynamic",
                        Utils.HttpMethodEnum.POST,
                        headers,
                        body,
                        60000
                    ).execute { _, resultIO ->
                        val resultSuccess = if (resultIO is ResultIO.Success) {
                            DataCollectorManager.analyticsLogFinish("dynamic")
                            true
                        } else {
                            DataCollectorManager.analyticsLogError(
                                (resultIO.failure as? SDKError)?.sdkErrorCode,
                                "dynamic"
                            )
                            false
                        }
                        requestFinished(resultSuccess)
                    }
                } catch (e: Exception) {
                    // Any exception while building or sending the request is logged as bad data
                    // after serialization.
                    DataCollectorManager.analyticsLogError(
                        SDKError.SDKErrorCode.BAD_DATA_AFTER_SERIALIZATION,
                        "dynamic"
                    )
                    requestFinished(false)
                }
            }
        }
        // The upload proceeds only through this callback.
        AdvertisementSettings.getAdvertisingSettings(::performRequest)
    }

    companion object {
        /**
         * One Moshi adapter is shared by all instances.
         */
        private val jsonAdapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(DynamicEndpointModel::class.java)
    }
}

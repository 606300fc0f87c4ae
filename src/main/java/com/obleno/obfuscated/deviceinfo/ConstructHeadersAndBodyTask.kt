/*
 * Gathers a device profile on the IO dispatcher and hands it to the constructor's callback as HTTP
 * headers plus a serialized body. execute reads identifiers, consent values and version strings
 * once, and uses them both for the header map and for the HeaderFieldsModel inside the body. It
 * then adds storage, battery, radio, carrier, locale, brightness, audio and sensor data to a
 * ProfileEndpointModel. The model is encoded as JSON or protobuf according to dataFormat, which
 * also sets the Content-Type header. The callback receives true with the results, or false with
 * empty values if any step throws.
 */
package com.obleno.obfuscated.deviceinfo

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import com.ad.core.AdSDK
import com.obleno.common.Utils
import com.obleno.core.OblenoCoreManager
import com.obleno.core.zc.ZCManager
import com.obleno.datacollector.config.DataFormatEnum
import com.obleno.datacollector.internal.model.CarrierModel
import com.obleno.datacollector.internal.model.HeaderFieldsModel
import com.obleno.datacollector.internal.model.PrivacyRegulationsModel
import com.obleno.datacollector.internal.model.ProfileEndpointModel
import com.obleno.datacollector.internal.model.SensorModel
import com.obleno.datacollector.internal.model.StorageInfoModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import profile.ProfileJsonSerializer

internal class ConstructHeadersAndBodyTask(
    private val listenerId: String,
    private val limitAdTracking: Boolean,
    private val dataFormat: DataFormatEnum,
    private val callback: (
        success: Boolean,
        headers: Map<String, String>,
        body: ByteArray
    ) -> Unit
) {
    internal suspend fun execute() {
        try {
            // The blocking work (StatFs, system services, serialization) runs on IO. Only the
            // header/body pair comes back, so the callback runs on the caller's dispatcher, not on
            // IO.
            val result = withContext(Dispatchers.IO) {
                // Tries the first BuildConfig class, then the second, and falls back to the
                // literal "UNKNOWN" when neither yields a name.
                val clientVersionName = Utils.getBuildVersionName("com.obleno.sdk.BuildConfig")
                    ?: Utils.getBuildVersionName("com.ad.core.BuildConfig")
                    ?: "UNKNOWN"
                // Read once so the Timestamp header and headerFields.timestamp always carry the
                // same value.
                val timestamp = System.currentTimeMillis()
                val gdprValue = OblenoCoreManager.gdprConsent.rawValue
                val ccpaValue = OblenoCoreManager.ccpaConfig.stringValue()

                // Build app version description: "versionName:versionCode"
                val appVersionDescription = AdSDK.applicationContext?.let { ctx ->
                    val versionName = Utils.getPackageVersionName(ctx)
                    val versionCode = Utils.getPackageVersionCode(ctx)
                    "${versionName}:${versionCode}"
                }

                // Every value is a string. PlayerID falls back to "UNKNOWN" and InstallationID to
                // an empty string, the same fallbacks headerFields uses. Content-Type must agree
                // with the encoder chosen in the when below.
                val httpHeaders = mapOf(
                    "ListenerID" to listenerId,
                    "LimitAdTracking" to limitAdTracking.toString(),
                    "PlayerID" to (OblenoCoreManager.playerId ?: "UNKNOWN"),
                    "InstallationID" to (ZCManager.installationId ?: ""),
                    "SchemaVersion" to 2.toString(),
                    "ClientVersion" to clientVersionName,
                    "Timestamp" to timestamp.toString(),
                    "GDPRConsentValue" to gdprValue.toString(),
                    "CCPAConsentValue" to ccpaValue,
                    "Content-Type" to if (dataFormat == DataFormatEnum.PROTO) "application/x-protobuf" else "application/json"
                )

                // Repeats the header values inside the body. schemaVersion 2 here must stay in
                // step with the SchemaVersion header.
                val headerFields = HeaderFieldsModel(
                    listenerID = listenerId,
                    limitAdTracking = limitAdTracking,
                    playerID = OblenoCoreManager.playerId ?: "UNKNOWN",
                    installationID = ZCManager.installationId ?: "",
                    schemaVersion = 2,
                    clientVersion = clientVersionName,
                    timestamp = timestamp,
                    privacyRegulations = PrivacyRegulationsModel(gdprValue, ccpaValue)
                )

                val packageName = AdSDK.applicationContext?.packageName
                val storageContext = AdSDK.applicationContext
                // Available bytes are block size times available blocks, e.g. 4096 × 1,000,000 =
                // 4,096,000,000. The total below uses blockCount instead.
                val internalAvailableStat = StatFs(Environment.getDataDirectory().path)
                val internalAvailableSize = internalAvailableStat.blockSizeLong * internalAvailableStat.availableBlocksLong
                val internalTotalStat = StatFs(Environment.getDataDirectory().path)
                val internalSize = internalTotalStat.blockSizeLong * internalTotalStat.blockCountLong
                // External sizes are read from the first reported external storage path
                val externalAvailableSize = DeviceInfoUtils.getExternalStoragePaths(storageContext)
                    ?.takeIf { it.size != 0 }
                    ?.let { paths -> StatFs(paths[0]).let { it.blockSizeLong * it.availableBlocksLong } }
                // The paths are looked up again for the total. Both external values are null when
                // no path is returned or the list is empty, while the internal values are always
                // computed.
                val externalSize = DeviceInfoUtils.getExternalStoragePaths(storageContext)
                    ?.takeIf { it.size != 0 }
                    ?.let { paths -> StatFs(paths[0]).let { it.blockSizeLong * it.blockCountLong } }
                val storageInfo = StorageInfoModel(
                    internalStorageAvailableSize = internalAvailableSize,
                    internalStorageSize = internalSize,
                    externalStorageAvailableSize = externalAvailableSize,
                    externalStorageSize = externalSize
                )

                val batteryInfo = DeviceInfoUtils.getBatteryInfo(AdSDK.applicationContext)
                val bluetoothInfo = DeviceInfoUtils.getBluetoothInfo(AdSDK.applicationContext)
                val wifiInfo = DeviceInfoUtils.getWifiInfo(AdSDK.applicationContext)

                // Null when there is no context or any telephony call or cast throws. Operator
                // name and SIM country ISO become "unknown" when null or empty. The network
                // operator is passed as returned. Note the argument order: name, ISO, operator.
                val carrierInfo = AdSDK.applicationContext?.let { ctx ->
                    try {
                        val tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        val netOperatorName = tm.getNetworkOperatorName()
                            ?.takeIf { it.isNotEmpty() } ?: "unknown"
                        val netOperator = tm.getNetworkOperator()
                        val simCountryIso = tm.getSimCountryIso()
                            ?.takeIf { it.isNotEmpty() } ?: "unknown"
                        CarrierModel(netOperatorName, simCountryIso, netOperator)
                    } catch (e: Exception) {
                        null
                    }
                }

                val localeInfo = DeviceInfoUtils.getLocaleInfo(AdSDK.applicationContext)

                val screenBrightness = AdSDK.applicationContext?.let { ctx ->
                    try {
                        // Scales the raw setting by 255.0, so 128 gives about 0.502. A failed read
                        // or a missing context yields -1.0.
                        Settings.System.getInt(ctx.contentResolver, Settings.System.SCREEN_BRIGHTNESS) / 255.0
                    } catch (e: Exception) {
                        -1.0
                    }
                } ?: -1.0

                // deviceId takes Build.DEVICE, while the model's device field below takes
                // Build.PRODUCT, so the two can differ.
                val deviceId = Build.DEVICE
                val audioOutputInfo = DeviceInfoUtils.getAudioOutputInfo(AdSDK.applicationContext)
                val recordAudioAuth = DeviceInfoUtils.getRecordAudioAuthorization(AdSDK.applicationContext)

                // btProfiles and the final positional argument are always null here.
                val prototype = ProfileEndpointModel(
                    headerFields = headerFields,
                    packageName = packageName,
                    appPackageVersion = appVersionDescription,
                    btProfiles = null,
                    storage = storageInfo,
                    battery = batteryInfo,
                    bluetooth = bluetoothInfo,
                    wifi = wifiInfo,
                    carrier = carrierInfo,
                    locale = localeInfo,
                    screenBrightness = screenBrightness,
                    deviceId = deviceId,
                    audioOutputInfo = audioOutputInfo,
                    recordAudioAuthorization = recordAudioAuth,
                    model = Build.MODEL,
                    manufacturer = Build.MANUFACTURER,
                    board = Build.BOARD,
                    brand = Build.BRAND,
                    device = Build.PRODUCT,
                    osVersion = Build.VERSION.RELEASE,
                    sensors = AdSDK.applicationContext?.let { ctx ->
                        val sensors = ArrayList<SensorModel>()
                        // The outer try keeps sensors gathered before a failure. Each sensor also
                        // has its own try, so one bad sensor does not drop the rest. The list is
                        // null only without a context, and empty when no SensorManager is
                        // returned.
                        try {
                            val sensorManager = ctx.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
                            sensorManager?.let { sm ->
                                sm.getSensorList(Sensor.TYPE_ALL).forEach { sensor ->
                                    try {
                                        // isDefault is true when this sensor is the one
                                        // getDefaultSensor returns for its type. sensorTypeName is
                                        // null for types SensorType does not recognise.
                                        sensors.add(
                                            SensorModel(
                                                type = sensor.type,
                                                sensorTypeName = DeviceInfoUtils.SensorType.fromValue(sensor.type)?.rawValue,
                                                isDefault = sm.getDefaultSensor(sensor.type) == sensor,
                                                name = sensor.name ?: "",
                                                vendor = sensor.vendor ?: "",
                                                version = sensor.version,
                                                power = sensor.power.toDouble(),
                                                resolution = sensor.resolution.toDouble(),
                                                minDelay = sensor.minDelay,
                                                range = sensor.maximumRange.toDouble(),
                                                maxBatchReportCount = sensor.fifoMaxEventCount,
                                                fifoReservedEventCount = sensor.fifoReservedEventCount,
                                                maxDelay = sensor.maxDelay,
                                                reportingMode = sensor.reportingMode
                                            )
                                        )
                                    } catch (e: Exception) {
                                        // a sensor whose details cannot be read is skipped
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // keep the sensors collected so far
                        }
                        sensors.toList()
                    },
                    null
                )

                // JSON output is the adapter's string as UTF-8 bytes. For PROTO, a null
                // protoStructure yields a zero-length body that is still reported as success.
                val bodyBytes = when (dataFormat) {
                    DataFormatEnum.JSON ->
                        ProfileJsonSerializer.jsonAdapter.toJson(prototype).toByteArray()
                    DataFormatEnum.PROTO ->
                        prototype.protoStructure?.toByteArray()
                            ?: "".toByteArray()
                }

                httpHeaders to bodyBytes
            }

            callback(true, result.first, result.second)
        } catch (e: Exception) {
            // Any exception during collection or serialization reports failure with an empty map
            // and a zero-length array.
            callback(false, emptyMap(), ByteArray(0))
        }
    }
}

/*
 * Reads one-off snapshots of device state and packs them into model objects: Bluetooth, audio
 * routes and volume, locale, external storage, microphone access, Wi-Fi and battery. Most methods
 * take a nullable Context, wrap platform calls in try/catch, and return placeholder values such as
 * "unknown", -1.0 or null rather than throwing. For Bluetooth, getBluetoothInfo checks permission
 * and reads the connection state of each profile in bluetoothProfiles. It then calls
 * getPairedBluetoothDevices, which blocks on a latch until the profile proxies report which bonded
 * devices are connected. The private lookup helpers and the two enums turn platform integer codes
 * into strings or stable codes; bluetoothProfiles is the only shared state.
 */
package com.obleno.obfuscated.deviceinfo

import android.Manifest
import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import com.ad.core.utils.common.PermissionUtils
import com.obleno.datacollector.internal.model.AudioDeviceModel
import com.obleno.datacollector.internal.model.BatteryModel
import com.obleno.datacollector.internal.model.BluetoothDeviceModel
import com.obleno.datacollector.internal.model.BluetoothModel
import com.obleno.datacollector.internal.model.CurrentRouteModel
import com.obleno.datacollector.internal.model.LocaleModel
import com.obleno.datacollector.internal.model.OutputModel
import com.obleno.datacollector.internal.model.WifiModel
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal object DeviceInfoUtils {
    /**
     * Pairs each sensor kind with the string stored in rawValue. The strings do not always echo
     * the constant names; for example, MOTION_DETECT carries "motion".
     */
    enum class SensorType(val rawValue: String) {
        MICROPHONE("microphone"),
        ACCELEROMETER("accelerometer"),
        MAGNETIC_FIELD("magnetic_field"),
        ORIENTATION("orientation"),
        GYROSCOPE("gyroscope"),
        LIGHT("light"),
        PRESSURE("pressure"),
        TEMPERATURE("temperature"),
        PROXIMITY("proximity"),
        GRAVITY("gravity"),
        LINEAR_ACCELEROMETER("linear_accelerometer"),
        ROTATION_VECTOR("rotation_vector"),
        RELATIVE_HUMIDITY("relative_humidity"),
        AMBIENT_TEMPERATURE("ambient_temperature"),
        MAGNETIC_FIELD_UNCALIBRATED("magnetic_field_uncalibrated"),
        GAME_ROTATION_VECTOR("game_rotation_vector"),
        GYROSCOPE_UNCALIBRATED("gyroscope_uncalibrated"),
        SIGNIFICANT_MOTION("significant_motion"),
        STEP_DETECTOR("step_detector"),
        STEP_COUNTER("step_counter"),
        GEOMAGNETIC_ROTATION_VECTOR("geomagnetic_rotation_vector"),
        HEART_RATE("heart_rate"),
        TILT_DETECTOR("tilt_detector"),
        WAKE_GESTURE("wake_gesture"),
        GLANCE_GESTURE("glance_gesture"),
        PICK_UP_GESTURE("pick_up_gesture"),
        WRIST_TILT_GESTURE("wrist_tilt_gesture"),
        DEVICE_ORIENTATION("device_orientation"),
        POSE_6DOF("pose_6dof"),
        STATIONARY_DETECT("stationary_detect"),
        MOTION_DETECT("motion"),
        HEART_BEAT("heart_beat"),
        DYNAMIC_SENSOR_META("dynamic_sensor_meta"),
        LOW_LATENCY_OFFBODY_DETECT("low_latency_offbody"),
        ACCELEROMETER_UNCALIBRATED("accelerometer_uncalibrated"),
        INTERNAL_TEMPERATURE("internal_temperature"),
        SENSOR_SYNC("sensor_sync"),
        DOUBLE_TWIST("double_twist"),
        DOUBLE_TAP("double_tap"),
        ;

        companion object {
            /**
             * Maps a platform sensor type integer to its enum entry. Any value not listed,
             * including 0 and negative values other than the one matched below, returns null, so
             * callers must handle an unknown sensor.
             */
            fun fromValue(value: Int): SensorType? {
               return when (value) {
                   Sensor.TYPE_ACCELEROMETER -> ACCELEROMETER
                   Sensor.TYPE_MAGNETIC_FIELD -> MAGNETIC_FIELD
                   Sensor.TYPE_ORIENTATION -> ORIENTATION
                   Sensor.TYPE_GYROSCOPE -> GYROSCOPE
                   Sensor.TYPE_LIGHT -> LIGHT
                   Sensor.TYPE_PRESSURE -> PRESSURE
                   Sensor.TYPE_TEMPERATURE -> TEMPERATURE
                   Sensor.TYPE_PROXIMITY -> PROXIMITY
                   Sensor.TYPE_GRAVITY -> GRAVITY
                   Sensor.TYPE_LINEAR_ACCELERATION -> LINEAR_ACCELEROMETER
                   Sensor.TYPE_ROTATION_VECTOR -> ROTATION_VECTOR
                   Sensor.TYPE_RELATIVE_HUMIDITY -> RELATIVE_HUMIDITY
                   Sensor.TYPE_AMBIENT_TEMPERATURE -> AMBIENT_TEMPERATURE
                   Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED -> MAGNETIC_FIELD_UNCALIBRATED
                   Sensor.TYPE_GAME_ROTATION_VECTOR -> GAME_ROTATION_VECTOR
                   Sensor.TYPE_GYROSCOPE_UNCALIBRATED -> GYROSCOPE_UNCALIBRATED
                   Sensor.TYPE_SIGNIFICANT_MOTION -> SIGNIFICANT_MOTION
                   Sensor.TYPE_STEP_DETECTOR -> STEP_DETECTOR
                   Sensor.TYPE_STEP_COUNTER -> STEP_COUNTER
                   Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR -> GEOMAGNETIC_ROTATION_VECTOR
                   Sensor.TYPE_HEART_RATE -> HEART_RATE
                   // These entries match bare integer literals instead of Sensor constants. They
                   // are compared by value exactly like the named ones, so changing a literal
                   // silently changes which sensor maps here.
                   22 -> TILT_DETECTOR
                   23 -> WAKE_GESTURE
                   24 -> GLANCE_GESTURE
                   25 -> PICK_UP_GESTURE
                   26 -> WRIST_TILT_GESTURE
                   27 -> DEVICE_ORIENTATION
                   Sensor.TYPE_POSE_6DOF -> POSE_6DOF
                   Sensor.TYPE_STATIONARY_DETECT -> STATIONARY_DETECT
                   Sensor.TYPE_MOTION_DETECT -> MOTION_DETECT
                   Sensor.TYPE_HEART_BEAT -> HEART_BEAT
                   Sensor.TYPE_DYNAMIC_SENSOR_META -> DYNAMIC_SENSOR_META
                   34 /* Sensor.TYPE_LOW_LATENCY_OFFBODY_DETECT */ -> LOW_LATENCY_OFFBODY_DETECT
                   35 /* Sensor.TYPE_ACCELEROMETER_UNCALIBRATED */ -> ACCELEROMETER_UNCALIBRATED
                   -1000000 -> MICROPHONE
                   65536 -> INTERNAL_TEMPERATURE
                   65537 -> SENSOR_SYNC
                   65538 -> DOUBLE_TWIST
                   65539 -> DOUBLE_TAP
                   else -> null
               }
            }
        }
    }

    /**
     * Lists every bonded device with its name, address and class, then marks which ones are
     * currently connected and on which profile. Devices start as not connected with a null
     * profile. Only the profile callbacks below can flip them, so a device stays unconnected if
     * its proxy never answers before the timeout.
     */
    fun getPairedBluetoothDevices(
        context: Context,
        bluetoothAdapter: BluetoothAdapter
    ): List<BluetoothDeviceModel> {
        // Filled on the calling thread first, then mutated in place by the profile callbacks, so
        // the returned copy reflects whatever updates landed before the wait ended.
        val bondedDevices: MutableList<BluetoothDeviceModel> = mutableListOf()
        // A failure while reading bonded devices leaves the list with whatever was added before
        // the exception. If nothing was added, the proxy step is skipped entirely.
        try {
            bluetoothAdapter.bondedDevices.forEach {
                bondedDevices.add(
                    BluetoothDeviceModel(
                        it.name ?: "",
                        it.address ?: "",
                        null,
                        it.bluetoothClass?.let { getBluetoothClassString(it.deviceClass) },
                        false
                    )
                )
            }
        } catch (ignored: Exception) {

        }

        // Proxies are only requested when there is at least one bonded device to match against.
        if (bondedDevices.size > 0) {
            // Wait at most 2 minutes for the profile proxies, then return the info collected so far.
            val timeoutTimer = 2L
            val serviceListener = object : BluetoothProfile.ServiceListener {
                // Set after the listener is built and before any proxy is requested, because the
                // count depends on how many profiles are connected.
                var waitForDeviceSemaphore: CountDownLatch? = null

                // Runs once per requested profile. For each bonded device, any connected device on
                // this proxy whose address starts with the bonded address marks it connected and
                // records the profile name. If a device matches on several profiles, the profile
                // set by the last callback wins.
                override fun onServiceConnected(profileId: Int, proxy: BluetoothProfile) {
                    bondedDevices.forEach {
                        proxy.connectedDevices.forEach { device ->
                            if (device.address.startsWith(it.address)) {
                                it.connected = true
                                it.profile = getBluetoothProfileString(profileId)
                                return@forEach
                            }
                        }
                    }

                    // The proxy is closed as soon as its device list has been read, and only then
                    // is the latch released. Each answered profile therefore lowers the count by
                    // exactly one.
                    bluetoothAdapter.closeProfileProxy(profileId, proxy)
                    waitForDeviceSemaphore?.countDown()
                }

                override fun onServiceDisconnected(profileId: Int) {}
            }

            // Only profiles already in the connected state get a proxy request, so the latch count
            // equals the number of answers actually expected.
            val bluetoothProfilesClone: MutableList<Int> = mutableListOf()
            bluetoothProfiles.forEach { profile ->
                if (bluetoothAdapter.getProfileConnectionState(profile) == BluetoothProfile.STATE_CONNECTED) {
                    bluetoothProfilesClone.add(profile)
                }
            }

            // With zero connected profiles the latch starts at 0, and the await below returns at
            // once.
            serviceListener.waitForDeviceSemaphore = CountDownLatch(bluetoothProfilesClone.size)
            bluetoothProfilesClone.forEach { profile ->
                val result = bluetoothAdapter.getProfileProxy(context, serviceListener, profile)
                // getProfileProxy returning false means no callback will come for this profile.
                // Counting down here keeps the await from waiting out the full timeout for it.
                if (!result) {
                    serviceListener.waitForDeviceSemaphore?.countDown()
                }
            }
            serviceListener.waitForDeviceSemaphore?.await(timeoutTimer, TimeUnit.MINUTES)
        }
        // Returns a read-only copy taken after the wait, so later callbacks cannot change what the
        // caller holds.
        return bondedDevices.toList()
    }

    /**
     * Builds the Bluetooth summary only when a Context is given and the BLUETOOTH permission is
     * granted. A missing adapter, a denied permission or any exception falls through to the
     * all-unknown model at the end.
     */
    fun getBluetoothInfo(context: Context?): BluetoothModel {
        if (context != null && PermissionUtils.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            try {
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                if (bluetoothAdapter != null) {
                    val connectedProfiles: ArrayList<Int> = arrayListOf()
                    bluetoothProfiles.forEach { profile ->
                        val connectionState: Int = bluetoothAdapter.getProfileConnectionState(profile)
                        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                            connectedProfiles.add(profile)
                        }
                    }

                    // True when at least one profile in bluetoothProfiles reports STATE_CONNECTED.
                    val btAudioConnectedManually = connectedProfiles.size > 0
                    // This call can block while profile proxies answer, so getBluetoothInfo
                    // inherits that wait.
                    var devices: List<BluetoothDeviceModel>? = getPairedBluetoothDevices(context, bluetoothAdapter)
                    // An empty device list is sent as null, so the model never holds an empty
                    // list.
                    if (devices?.size == 0) {
                        devices = null
                    }
                    // Adapter state codes are turned into lowercase labels; any code not listed
                    // becomes "unknown".
                    val btDeviceState = when (bluetoothAdapter.state) {
                        BluetoothAdapter.STATE_DISCONNECTED -> "disconnected"
                        BluetoothAdapter.STATE_CONNECTING -> "connecting"
                        BluetoothAdapter.STATE_CONNECTED -> "connected"
                        BluetoothAdapter.STATE_DISCONNECTING -> "disconnecting"
                        BluetoothAdapter.STATE_OFF -> "off"
                        BluetoothAdapter.STATE_TURNING_ON -> "turning_on"
                        BluetoothAdapter.STATE_ON -> "on"
                        BluetoothAdapter.STATE_TURNING_OFF -> "turning_off"
                        else -> "unknown"
                    }
                    val btName = bluetoothAdapter.name
                    return BluetoothModel(
                        btDeviceState,
                        btName,
                        btAudioConnectedManually,
                        devices
                    )
                }
            } catch (ignored: Exception) {
            }
        }
        // The fallback reports state "unknown" with null name, connection flag and devices, so
        // callers can tell "not read" apart from false.
        return BluetoothModel(
            "unknown",
            null,
            null,
            null
        )
    }

    /**
     * Reports media volume as a fraction of its maximum, plus whether a wired or USB headset-type
     * output is present. A null Context or any failure gives -1.0 and false.
     */
    fun getAudioOutputInfo(context: Context?): OutputModel {
        var outSystemVolume: Double = -1.0
        var outPlugged = false
        if (context != null) {
            try {
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // outPlugged becomes true if any output device is wired headphones, a wired
                // headset or a USB headset. Other output types leave it unchanged.
                val audioDevices: Array<AudioDeviceInfo> = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                audioDevices.forEach {
                    when (it.type) {
                        @Suppress("ClassVerificationFailure")
                        AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                        @Suppress("ClassVerificationFailure")
                        AudioDeviceInfo.TYPE_WIRED_HEADSET,
                        @Suppress("ClassVerificationFailure")
                        AudioDeviceInfo.TYPE_USB_HEADSET -> {
                            outPlugged = true
                            return@forEach
                        }
                    }
                }
                // The ratio is taken on the music stream only. For example, volume 7 with a
                // maximum of 15 gives about 0.467.
                val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                // Guards against dividing by zero. When the maximum is 0, the volume stays at
                // -1.0.
                if (maxVolume != 0) {
                    outSystemVolume = currentVolume.toDouble() / maxVolume
                }
            } catch (ignored: Exception) {
            }
        }
        return OutputModel(
            outSystemVolume,
            outPlugged
        )
    }

    /**
     * Lists every input and output audio device by product name and numeric type, given as a
     * string. It returns null when both lists are empty or a platform call throws.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun getCurrentAudioRoute(context: Context) : CurrentRouteModel? {
        try {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Holds the input devices, despite its name, and is passed as inputs below.
            var motionSpecs : ArrayList<AudioDeviceModel>? = arrayListOf()
            val inputAudioDevices: Array<AudioDeviceInfo> =
                am.getDevices(AudioManager.GET_DEVICES_INPUTS)
            for (device in inputAudioDevices) {
                motionSpecs?.add(
                    AudioDeviceModel(
                        name             = device.productName.toString(),
                        type             = device.type.toString(),
                        encodingFormat   = null
                    )
                )
            }
            // Empty input and output lists are each turned into null, matching how the model marks
            // absent data.
            if (motionSpecs?.size == 0) { motionSpecs = null }

            var audioDeviceSpecs : ArrayList<AudioDeviceModel>? = arrayListOf()
            val outputAudioDevices: Array<AudioDeviceInfo> =
                am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            for(device in outputAudioDevices) {
                audioDeviceSpecs?.add(AudioDeviceModel(
                    name             = device.productName.toString(),
                    type             = device.type.toString(),
                    encodingFormat   = null
                ))
            }
            if (audioDeviceSpecs?.size == 0) { audioDeviceSpecs = null}

            // A route is returned if either side has devices. For example, outputs present with no
            // inputs gives a model whose inputs are null.
            if (motionSpecs != null || audioDeviceSpecs != null) {
                return CurrentRouteModel(
                    outputs          = audioDeviceSpecs,
                    inputs           = motionSpecs
                )
            }
        } catch (ignored: Exception) {
        }
        return null
    }

    /**
     * Resolves the active locale and builds a LocaleModel from it together with the default time
     * zone. Fields that cannot be derived fall back to "unknown".
     */
    fun getLocaleInfo(context: Context?): LocaleModel? {
        // On API 24 and above, the first entry of the configuration's locale list is used; older
        // versions read the single configuration locale.
        var currentLocale: Locale? = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            context?.resources?.configuration?.locales?.get(0)
        } else {
            context?.resources?.configuration?.locale
        }
        // A null Context or configuration falls back to the JVM default locale.
        if (currentLocale == null) {
            currentLocale = Locale.getDefault()
        }
        currentLocale?.let {locale ->
            var countryCode = "unknown"
            try {
                // countryCode receives the ISO 4217 currency code of the locale's country. For
                // example, a US locale gives "USD". Locales without a country make getInstance
                // throw, leaving "unknown".
                val currencyCode = Currency.getInstance(locale)
                countryCode = currencyCode.currencyCode
            } catch (ignored: Exception) {}
            var gmtTimeZone = "unknown"
            try {
                // Short, non-daylight display name of the default zone, such as "GMT+01:00" or an
                // abbreviation depending on the zone data.
                gmtTimeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
            } catch (ignored: Exception) {
            }
            // language gets the locale's full display name and region gets its language code.
            // daylightOffset is dstSavings in milliseconds (for example 3600000) only while the
            // default zone is currently in daylight time, and 0 otherwise.
            return LocaleModel(
            language          = locale.displayName,
            region            = locale.language,
            country           = locale.country,
            countryCode       = countryCode,
            daylightOffset    = if (TimeZone.getDefault()
                    .inDaylightTime(Date())
            ) TimeZone.getDefault().dstSavings else 0,
            gmtTimeZone       = gmtTimeZone)
        }
        return null
    }

    /**
     * Returns the absolute paths of app-specific external directories that are not under
     * "/storage/emulated/0/". For example, from "/storage/emulated/0/Android/data/x/files" and
     * "/storage/1A2B-3C4D/Android/data/x/files", only the second is kept. A null Context or an
     * exception gives null; no matches give an empty list.
     */
    fun getExternalStoragePaths(context: Context?): ArrayList<String>? {
        try {
            context?.getExternalFilesDirs(null)?.let { externalFilesDirs ->
                return externalFilesDirs
                    .filterNot { it.absolutePath.startsWith("/storage/emulated/0/") }
                    .map { it.absolutePath }.toCollection(ArrayList<String>())
            }
        } catch (ignored: Exception) {
        }
        return null
    }

    /**
     * Returns a RecordAuthorizationStatus intValue. On API 31 and above, or with a null Context,
     * the result is always 0 (NOT_DETERMINED), because no check runs.
     */
    fun getRecordAudioAuthorization(context: Context?): Int {
        var authorizationStatus = RecordAuthorizationStatus.NOT_DETERMINED
        if (context != null) {
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R) {
                // Without RECORD_AUDIO granted, the result is DENIED (2) and no recording is
                // tried.
                if (PermissionUtils.checkCallingOrSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    authorizationStatus = RecordAuthorizationStatus.DENIED
                } else {
                    // With permission granted, the status starts at RESTRICTED (1) and only rises
                    // to AUTHORIZED (3) if a real read returns samples. Any failure to create,
                    // start or read the recorder leaves it at 1.
                    authorizationStatus = RecordAuthorizationStatus.RESTRICTED
                    var recorder: AudioRecord? = null
                    try {
                        // Uses the minimum buffer for 44100 Hz mono 16-bit. If this returns a
                        // negative error code, creating the ShortArray throws and the status stays
                        // RESTRICTED.
                        val bufferSize = AudioRecord.getMinBufferSize(
                            44100,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT)
                        val buffer = ShortArray(bufferSize)
                        recorder = AudioRecord(
                            MediaRecorder.AudioSource.MIC,44100,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            bufferSize)
                        // A single read right after starting decides the result; a read returning
                        // 0 or an error code counts as not authorized.
                        recorder.startRecording()
                        val bufferReadResult = recorder.read(buffer, 0, buffer.size)
                        if (bufferReadResult > 0){
                            authorizationStatus = RecordAuthorizationStatus.AUTHORIZED
                        }
                        recorder.stop()
                    } catch (ignored: Exception) {
                    } finally {
                        // Releases the recorder in every case, including when startRecording or
                        // read throws, so the microphone is not held after the check.
                        recorder?.release()
                    }
                }
            }
        }
        return authorizationStatus.intValue
    }

    /**
     * Returns a WifiModel that starts as not connected. It is filled in only when Wi-Fi is enabled
     * and the connection info can be read; otherwise the initial model is returned unchanged.
     */
    fun getWifiInfo(context: Context?): WifiModel {
        val wifiSpecs = WifiModel(false)
        if (context != null) {
            try {
                val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val isWifiEnabled = wifiManager.isWifiEnabled
                if (isWifiEnabled) {
                    val wifiSpecsM = wifiManager.connectionInfo
                    // The supplicant state is mapped to its detailed network state and stored by
                    // enum name.
                    wifiSpecs.state = WifiInfo.getDetailedStateOf(wifiSpecsM.supplicantState).name
                    // A networkId of -1 means no configured network is associated, so connected
                    // and ssid are left untouched.
                    if (wifiSpecsM.networkId != -1) {
                        wifiSpecs.connected = true
                        wifiSpecs.ssid = wifiSpecsM.ssid
                    }
                }
            } catch (ignored: Exception) {
            }
        }
        return wifiSpecs
    }

    /**
     * Reads level, plug source and charging status from the sticky battery broadcast. It returns
     * null only for a null Context.
     */
    fun getBatteryInfo(context: Context?): BatteryModel? {
        context?.let {
            // Passing a null receiver returns the last sticky battery intent without registering
            // anything. The intent can be null, which leaves the defaults below in place.
            val intentBatteryLevel = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            var batLevel: Double = -1.0
            intentBatteryLevel?.let { batteryIntent ->
                try {
                    val level: Int = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                    val scale: Int = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                    // Level is level divided by scale, for example 45 / 100 = 0.45. A negative
                    // level or a non-positive scale gives -1.0.
                    batLevel = if (level >= 0 && scale > 0) level.toDouble() / scale else -1.0
                } catch (ignored: Exception) {
                    batLevel = -1.0
                }
            }

            // The sticky battery intent is fetched again here and once more below, so the three
            // readings may come from different broadcasts.
            val intentBatteryState = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            var batPlugged: String = "BATTERY_PLUGGED_UNKNOWN"
            intentBatteryState?.let { batteryIntent ->
                try {
                    val plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
                    // A missing extra (-1) is reported as unknown. Any value other than AC, USB or
                    // wireless, including 0, is reported as "BATTERY_UNPLUGGED".
                    batPlugged = when (plugged) {
                        -1 -> "BATTERY_PLUGGED_UNKNOWN"
                        BatteryManager.BATTERY_PLUGGED_AC -> "BATTERY_PLUGGED_AC"
                        BatteryManager.BATTERY_PLUGGED_USB -> "BATTERY_PLUGGED_USB"
                        BatteryManager.BATTERY_PLUGGED_WIRELESS -> "BATTERY_PLUGGED_WIRELESS"
                        else -> "BATTERY_UNPLUGGED"
                    }
                } catch (ignored: Exception) {
                    batPlugged = "BATTERY_PLUGGED_UNKNOWN"
                }
            }

            val intentBatteryCharging = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            var batCharging: Boolean = false
            intentBatteryCharging?.let { batteryIntent ->
                try {
                    val status: Int = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                    // A full battery counts as charging, as does an actively charging one; any
                    // other or missing status gives false.
                    batCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                } catch (ignored: Exception) {
                }
            }
            return BatteryModel(batLevel, batPlugged, batCharging)
        }
        return null
    }

    /**
     * The profiles whose connection state is checked and whose proxies are opened in the Bluetooth
     * methods. Adding a profile here adds another proxy request and raises the latch count when
     * that profile is connected.
     */
    val bluetoothProfiles: List<Int> = listOf(BluetoothProfile.HEADSET, BluetoothProfile.A2DP, BluetoothProfile.GATT, BluetoothProfile.GATT_SERVER, BluetoothProfile.SAP)

    /**
     * Names the profiles in bluetoothProfiles; any other id is returned as its decimal number.
     */
    private fun getBluetoothProfileString(profile: Int): String {
        return when (profile) {
            BluetoothProfile.HEADSET -> "HEADSET"
            BluetoothProfile.A2DP -> "A2DP"
            BluetoothProfile.GATT -> "GATT"
            BluetoothProfile.GATT_SERVER -> "GATT_SERVER"
            BluetoothProfile.SAP -> "SAP"
            else -> profile.toString()
        }
    }

    /**
     * Names the audio/video device classes; any other class, such as a phone or computer, is
     * returned as its decimal number.
     */
    private fun getBluetoothClassString(deviceClass: Int): String {
        return when (deviceClass) {
            BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED -> "AUDIO_VIDEO_UNCATEGORIZED"
            BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET -> "AUDIO_VIDEO_WEARABLE_HEADSET"
            BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE -> "AUDIO_VIDEO_HANDSFREE"
            BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE -> "AUDIO_VIDEO_MICROPHONE"
            BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER -> "AUDIO_VIDEO_LOUDSPEAKER"
            BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES -> "AUDIO_VIDEO_HEADPHONES"
            BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO -> "AUDIO_VIDEO_PORTABLE_AUDIO"
            BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO -> "AUDIO_VIDEO_CAR_AUDIO"
            BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX -> "AUDIO_VIDEO_SET_TOP_BOX"
            BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO -> "AUDIO_VIDEO_HIFI_AUDIO"
            BluetoothClass.Device.AUDIO_VIDEO_VCR -> "AUDIO_VIDEO_VCR"
            BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA -> "AUDIO_VIDEO_VIDEO_CAMERA"
            BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER -> "AUDIO_VIDEO_CAMCORDER"
            BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR -> "AUDIO_VIDEO_VIDEO_MONITOR"
            BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER -> "AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER"
            BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING -> "AUDIO_VIDEO_VIDEO_CONFERENCING"
            BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY -> "AUDIO_VIDEO_VIDEO_GAMING_TOY"
            else -> deviceClass.toString()
        }
    }

    /**
     * Status codes returned by getRecordAudioAuthorization. Callers receive intValue, not the
     * enum, so these numbers must stay stable.
     */
    enum class RecordAuthorizationStatus(val intValue: Int) {
        NOT_DETERMINED (0),
        RESTRICTED (1),
        DENIED (2),
        AUTHORIZED (3)
    }
}

/*
 * Gathers a snapshot of device, network, location, screen-device, workflow and video state into a
 * MetricsProperties object for analytics. getCoreMetricsProperties creates a fresh
 * MetricsProperties and stores it in the shared metricsProperties field. It then runs the add*
 * steps in a fixed order; each reads a singleton (workflow manager, screen device registry, card
 * factory, playback holder, config manager) and writes keys into that field. Missing values are
 * mostly written as the string UNKNOWN, while optional selected-screen fields are only written
 * when present. Video custom metadata and stream info are flattened from JSON and merged in under
 * prefixed keys.
 */
package tv.belsario.api.analytics

import android.content.Context
import android.os.Build
import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import device.DeviceInstance
import device.DeviceType
import tv.belsario.api.SmartPlayCardVisibility
import tv.belsario.api.SmartPlayOptions
import tv.belsario.api.BelsarioContext
import tv.belsario.config.api.ConfigDBException
import tv.belsario.config.api.ConfigManager
import tv.belsario.environment.Environment
import tv.belsario.metrics.MetricsProperties
import tv.belsario.utils.CarrierInfo
import tv.belsario.utils.JSONUtils
import tv.belsario.utils.Logger
import icons.BitmapLoader
import ui.CardManager
import registry.ScreenDeviceRegistry
import video.VideoInfo
import connection.CardFactory
import r.GeoLocation
import playback.PlaybackHolder
import workflow.BaseCastWorkflow

/**
 * Holds one mutable MetricsProperties that every add* method writes into, so those methods act on
 * whatever instance getCoreMetricsProperties last created.
 */
class MetricsInfoProvider {
    /**
     * Tag passed to every Logger call in this class.
     */
    val logTag = "VZBSDK_MetricsInfoProvider"

    /**
     * Replacing the field first means each call starts from an empty set of keys instead of adding
     * to the previous result. The steps run in this order, so a later step that writes a key
     * already written by an earlier one (SDK_ENTRY_POINT) is the last writer.
     */
    fun getCoreMetricsProperties(): MetricsProperties {
        metricsProperties = MetricsProperties()
        /**
         * Core attributes
         */
        addDeviceMetrics()
        addEntryPointMetrics()
        addTimezone()
        addGeoLocation()
        addAllowedScreenAvailability()
        addAnyScreenAvailability()
        addAllScreenDevicesList()
        addAllowedScreenDevicesList()
        addSelectedScreenDetails()
        addScreenSelectedStatus()
        addAutoSelectedStatus()
        addVideoMetrics()

        return metricsProperties
    }

    /**
     * Target of every put and combine below; it is reassigned on each getCoreMetricsProperties
     * call, so an add* called on its own writes into the instance from the last such call.
     */
    var metricsProperties = MetricsProperties()
    /**
     * Writes SDK_ENTRY_POINT from the last workflow entry point; addEntryPointMetrics later writes
     * the same key again when a workflow is active.
     */
    fun addDeviceMetrics() {
        var workflowManager = CardManager.getWorkflowManager()
        // Add entry point
        metricsProperties.put(
            MetricsProperties.Key.SDK_ENTRY_POINT,
            workflowManager.getLastWorkflowEntryPoint().toString()
        )
        // Stays UNKNOWN when no application context is available; otherwise BitmapLoader.isPhone
        // decides between mobile and tablet.
        var deviceScreenType = MetricsProperties.Key.UNKNOWN
        var applicationContext: Context? = BelsarioContext.getInstance().getApplicationContext()
        if (applicationContext != null) {
            deviceScreenType = if (BitmapLoader.isPhone(applicationContext)) {
                MetricsProperties.Key.mobile
            } else {
                MetricsProperties.Key.tablet
            }
        }
        metricsProperties.put(
            MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE,
            deviceScreenType
        )
        metricsProperties.put(
            MetricsProperties.Key.REMOTE_SDK_VERSION,
            "6.7.7-ug-rc11"
        )
        metricsProperties.put(
            MetricsProperties.Key.REMOTE_OS_VERSION,
            Build.VERSION.RELEASE
        )
        // Built even when applicationContext is null, since CarrierInfo is given the nullable
        // context as is.
        var carrierInfo = CarrierInfo(applicationContext)
        metricsProperties.put(
            MetricsProperties.Key.REMOTE_DEVICE_REGISTERED_CARRIERS,
            carrierInfo.getRegisteredCarriers()
        )
        metricsProperties.put(
            MetricsProperties.Key.REMOTE_DEVICE_CURRENT_CARRIERS,
            carrierInfo.getCurrentCarriers()
        )
        var networkInfo = Environment.getNetworkInfo()
        val networkSessionId = networkInfo.getSessionId()
        var isInLocalNetwork = networkInfo.isConnectedToLocalNetwork()
        // Defaults used when not on the local network: count 0 and empty strings, which the puts
        // below turn into UNKNOWN.
        var wifiOnCount = 0
        var ssid:String = ""
        var bssid:String = ""
        var externalIPV4Address:String = ""
        var ipv6Address:String = ""
        if (isInLocalNetwork) {
            wifiOnCount = Environment.getNetworkManager().getWifiOnCount()
            ssid = networkInfo.getSsid()
            bssid = networkInfo.getBssid()
            // A ConfigDBException from either address lookup only empties that one address, so the
            // other address and the remaining Wi-Fi keys are still reported.
            try {
                externalIPV4Address = ConfigManager.getInstance().getExternalIPV4Address()
            } catch (e: ConfigDBException) {
                externalIPV4Address = ""
            }

            try {
                ipv6Address = ConfigManager.getInstance().getIPv6Address()
            } catch (e: ConfigDBException) {
                ipv6Address = ""
            }
        }
        metricsProperties.put(
            MetricsProperties.Key.WIFI_CONNECTED,
            isInLocalNetwork
        )
        // Each text value is replaced by UNKNOWN when TextUtils.isEmpty is true, which covers both
        // null and the empty string, so these keys are always present with some value.
        metricsProperties.put(
            MetricsProperties.Key.WIFI_SSID,
            if (TextUtils.isEmpty(ssid)) "UNKNOWN" else ssid
        )
        metricsProperties.put(
            MetricsProperties.Key.WIFI_BSSID,
            if (TextUtils.isEmpty(bssid)) "UNKNOWN" else bssid
        )
        metricsProperties.put(
            MetricsProperties.Key.WIFI_ON_COUNT,
            wifiOnCount
        )
        metricsProperties.put(
            MetricsProperties.Key.EXTERNAL_IP_ADDRESS,
            if (TextUtils.isEmpty(externalIPV4Address)) "UNKNOWN" else externalIPV4Address
        )
        metricsProperties.put(
            MetricsProperties.Key.IPV6_ADDRESS,
            if (TextUtils.isEmpty(ipv6Address)) "UNKNOWN" else ipv6Address
        )
        if (TextUtils.isEmpty(networkSessionId)) {
            metricsProperties.put(MetricsProperties.Key.REMOTE_NETWORK_SESSION_ID, "UNKNOWN")
        } else {
            metricsProperties.put(MetricsProperties.Key.REMOTE_NETWORK_SESSION_ID, networkSessionId)
        }

        // Add WANS and WIFIS
        var wanStrings = ArrayList<String>()
        var wifiStrings = ArrayList<String>()
        val devices = ScreenDeviceRegistry.getInstance().getAllDevices()

        // Every registered device is described by one string; for example id a1, friendly name Den
        // and a null serial give "id::a1--fn::Den--man::...--snum::null", since %s prints null as
        // the word null.
        for (device in devices) {
            var deviceDesc = String.format(
                "id::%s--fn::%s--man::%s--modname::%s--modnum::%s--snum::%s",
                device.deviceId,
                device.friendlyName,
                device.manufacturer,
                device.modelName,
                device.modelNumber,
                device.serialNumber
            )
            // Only WAN and Wi-Fi device types are kept; devices of any other type are left out of
            // both lists.
            when (device.deviceType) {
                DeviceType.WAN_DEVICE -> wanStrings.add(deviceDesc)
                DeviceType.WIFI_DEVICE -> wifiStrings.add(deviceDesc)
                else -> {}
            }
        }
        metricsProperties.put(MetricsProperties.Key.WANS, wanStrings)
        metricsProperties.put(MetricsProperties.Key.WIFIS, wifiStrings)
    }

    /**
     * Does nothing without an active workflow, so SDK_ENTRY_POINT then keeps the value written by
     * addDeviceMetrics.
     */
    fun addEntryPointMetrics() {
        val workflowManager = CardManager.getWorkflowManager()
        val currentWorkflow = workflowManager.getActiveWorkflow()
        if (currentWorkflow != null) {
            val workflowState = currentWorkflow.getWorkflowState()

            metricsProperties.put(
                MetricsProperties.Key.SDK_ENTRY_POINT,
                workflowState.getEntryPointName()
            )

            val smartPlayOptions = workflowState.getSmartPlayOptions()
            addSmartPlayOptions(smartPlayOptions)
        }
    }

    /**
     * Accepts null options: isFromSmartNotification is then put as null and the card visibility
     * falls back to ShowHideBasedOnConfiguration.
     */
    fun addSmartPlayOptions(smartPlayOptions: SmartPlayOptions?) {
        // Add `isFromSmartNotification`
        val isFromSmartNotification = smartPlayOptions?.isFromSmartNotification
        Logger.v(logTag, "Adding flow parameter isFromSmartNotification = ${isFromSmartNotification}")
        metricsProperties.put(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION, isFromSmartNotification)

        val smartPlayCardVisibility = smartPlayOptions?.smartPlayCardVisibility
        // A null visibility or any value other than the two forced ones maps to
        // ShowHideBasedOnConfiguration.
        var cardVisibility = when (smartPlayCardVisibility) {
            SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow -> "ForceShow"
            SmartPlayCardVisibility.SmartPlayCardVisibilityForceHide -> "ForceHide"
            else -> "ShowHideBasedOnConfiguration"
        }
        metricsProperties.put(MetricsProperties.Key.SMART_PLAY_CARD_VISIBILITY, cardVisibility)
    }

    /**
     * If creating or using the formatter throws, the exception is logged as a warning and TIMEZONE
     * is still written with the initial empty value.
     */
    fun addTimezone() {
        var timezone = ""
        try {
            val simpleDateFormat = SimpleDateFormat("ZZZZ")
            timezone = simpleDateFormat.format(Date())
        } catch (e: Exception) {
            Logger.w(logTag, e.localizedMessage)
        }
        metricsProperties.put(MetricsProperties.Key.TIMEZONE, timezone)
    }

    /**
     * Latitude and longitude default to 0.0 when there is no context or GeoLocation returns null.
     */
    fun addGeoLocation() {
        var geoLat: String
        var geoLong: String
        val applicationContext = BelsarioContext.getInstance().getApplicationContext()
        val geoLocation = if (applicationContext != null) GeoLocation(applicationContext) else null
        val lat = geoLocation?.getLatitude() ?: 0.0
        val long = geoLocation?.getLongitude() ?: 0.0
        // Each coordinate is checked on its own, so 0.0 always reads as unknown; for example lat
        // 0.0 and long 12.5 give GEO_LAT UNKNOWN and GEO_LONG "12.5".
        geoLat = if (lat != 0.0) lat.toString() else "UNKNOWN"
        geoLong = if (long != 0.0) long.toString() else "UNKNOWN"
        metricsProperties.put(MetricsProperties.Key.GEO_LAT, geoLat)
        metricsProperties.put(MetricsProperties.Key.GEO_LONG, geoLong)
    }

    /**
     * True only when the registry's allowed count is above zero.
     */
    fun addAllowedScreenAvailability() {
        metricsProperties.put(
            MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE,
            ScreenDeviceRegistry.getInstance().getAllowedCount() > 0
        )
    }

    fun addAnyScreenAvailability() {
        metricsProperties.put(
            MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE,
            ScreenDeviceRegistry.getInstance().getAnyCount() > 0
        )
    }

    /**
     * Stores only the device type of each registered device, in registry order, so two devices of
     * the same type give two equal entries.
     */
    fun addAllScreenDevicesList() {
        var allScreenDevicesList = ScreenDeviceRegistry.getInstance().getAllDevices()
        var allScreenDevicesListJSONArray = JSONArray()
        for (screenDevice in allScreenDevicesList) {
            allScreenDevicesListJSONArray.put(screenDevice.getDeviceType())
        }
        metricsProperties.put(
            MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST,
            allScreenDevicesListJSONArray
        )
    }

    fun addAllowedScreenDevicesList() {
        var allowedScreenDevicesList = ScreenDeviceRegistry.getInstance().getAllowedDeviceList()
        var allowedScreenDevicesListJSONArray = JSONArray()
        for (screenDevice in allowedScreenDevicesList) {
            allowedScreenDevicesListJSONArray.put(screenDevice.getDeviceType())
        }
        metricsProperties.put(
            MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST,
            allowedScreenDevicesListJSONArray
        )
    }

    /**
     * Device type, manufacturer and model name start as UNKNOWN and are always written; the other
     * screen keys are written only for a real selection.
     */
    fun addSelectedScreenDetails() {
        var selectedScreenDevice = getSelectedScreenDevice()
        var deviceType: DeviceType? = DeviceType.UNKNOWN
        var manufacturer: String? = "UNKNOWN"
        var modelName: String? = "UNKNOWN"
        // The DeviceInstance.unknown() placeholder counts as no selection, the same test
        // addScreenSelectedStatus uses.
        if (selectedScreenDevice != null && DeviceInstance.unknown() != selectedScreenDevice) {
            deviceType = selectedScreenDevice.getDeviceType()
            manufacturer = selectedScreenDevice.manufacturer
            modelName = selectedScreenDevice.modelName
            // Taken from a selected device, the three always-written values can still be null,
            // since those fields are read as nullable.
            metricsProperties.put(
                MetricsProperties.Key.SCREEN_DEVICE_ID,
                selectedScreenDevice.deviceId
            )
            metricsProperties.put(
                MetricsProperties.Key.SCREEN_ALLOWED_STATUS,
                selectedScreenDevice.getAllowedStatus().name
            )

            // Each optional field below is put only when non-null, so a missing value leaves its
            // key absent instead of writing UNKNOWN.
            selectedScreenDevice.idfa?.let {
                metricsProperties.put(MetricsProperties.Key.SCREEN_IDFA, it)
            }

            selectedScreenDevice.friendlyName?.let {
                metricsProperties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, it)
            }

            selectedScreenDevice.serialNumber?.let {
                metricsProperties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, it)
            }

            selectedScreenDevice.wifiSsid?.let {
                metricsProperties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, it)
            }

            selectedScreenDevice.wifiBssid?.let {
                metricsProperties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, it)
            }

            selectedScreenDevice.wifiMacAddress?.let {
                metricsProperties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, it)
            }

            selectedScreenDevice.ethMacAddress?.let {
                metricsProperties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, it)
            }

            selectedScreenDevice.macAddress?.let {
                metricsProperties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, it)
            }

            selectedScreenDevice.deviceVersion?.let {
                metricsProperties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, it)
            }

            selectedScreenDevice.modelNumber?.let {
                metricsProperties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, it)
            }

            // getInternalIp is called twice, once for the null check and once for the value
            // written.
            if (selectedScreenDevice.getInternalIp() != null) {
                metricsProperties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, selectedScreenDevice.getInternalIp())
            }
        }
        metricsProperties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, deviceType)
        metricsProperties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, manufacturer)
        metricsProperties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, modelName)
    }

    /**
     * Uses the same selection test as addSelectedScreenDetails, so IS_SCREEN_DEVICE_SELECTED is
     * true exactly when those screen detail keys were filled from a device.
     */
    fun addScreenSelectedStatus() {
        val selectedScreenDevice = getSelectedScreenDevice()
        val flag = selectedScreenDevice != null && 
            DeviceInstance.unknown() != selectedScreenDevice
        metricsProperties.put(MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED, flag)
    }

    /**
     * Both selection-based steps read the selection through this method, from the card factory's
     * selected device.
     */
    fun getSelectedScreenDevice(): DeviceInstance? {
        return CardFactory.getInstance().getSelectedDevice()
    }

    /**
     * True only when there is an active workflow and its auto-selection holds a non-null device;
     * otherwise false.
     */
    fun addAutoSelectedStatus() {
        var hasAutoSelectedDevice = false
        var currentWorkflow: BaseCastWorkflow? = CardManager.getWorkflowManager().getActiveWorkflow()
        if (currentWorkflow != null) {
            var workflowState = currentWorkflow.getWorkflowState()
            if (workflowState.getAutoSelection().getAutoSelectedDevice() != null) {
                hasAutoSelectedDevice = true
            }
        }
        metricsProperties.put(MetricsProperties.Key.AUTO_SELECTED, hasAutoSelectedDevice)
    }

    /**
     * Reads the playback holder's current video, which may be null; addVideoInfo handles that
     * case.
     */
    fun addVideoMetrics() {
        var videoInfo = PlaybackHolder.getInstance().getCurrentVideo()
        addVideoInfo(videoInfo)
    }

    /**
     * With a null video the id, title and live flag are all written as UNKNOWN; with a video,
     * isLive becomes the text "true" or "false".
     */
    fun addVideoInfo(currentVideo: VideoInfo?) {
        var videoId: String? = "UNKNOWN"
        var videoTitle: String? = "UNKNOWN"
        var isLive = "UNKNOWN"
        if (currentVideo != null) {
            videoId = currentVideo.getGuid()
            videoTitle = currentVideo.getTitle()
            isLive = currentVideo.isLive().toString()
        }
        metricsProperties.put(MetricsProperties.Key.VIDEO_ID, videoId)
        metricsProperties.put(MetricsProperties.Key.VIDEO_TITLE, videoTitle)
        metricsProperties.put(MetricsProperties.Key.VIDEO_IS_LIVE, isLive)

        // Both custom steps are called even for a null video and then add nothing.
        addCustomMetadata(currentVideo)
        addCustomStreamInfo(currentVideo)
    }

    /**
     * Skipped when there is no metadata or its custom metadata object has no entries.
     */
    fun addCustomMetadata(currentVideo: VideoInfo?) {
        val videoMetadata = currentVideo?.getMetadata()
        if (videoMetadata != null && videoMetadata.getCustomMetadata().length() > 0) {
            val flattenedCustomMetadata = JSONObject()
            // A JSONException is logged, and the flattened object is still combined afterwards,
            // holding whatever flatten wrote into it.
            try {
                JSONUtils.flatten(null, videoMetadata.getCustomMetadata(), flattenedCustomMetadata)
            } catch (e: JSONException) {
                Logger.e(logTag, "Error flattening custommetadata keys : ${e.localizedMessage}")
            }
            // The flattened keys are passed through prefixAttributeKeysWith with the prefix
            // CUSTOM_METADATA and separator _ before being merged into the shared properties.
            metricsProperties.combine(
                JSONUtils.prefixAttributeKeysWith(
                    "CUSTOM_METADATA",
                    "_",
                    flattenedCustomMetadata
                )
            )
        }
    }

    /**
     * Works like addCustomMetadata, but reads the stream info's custom object and uses the prefix
     * CUSTOM_STREAMINFO; it is likewise skipped when that object has no entries.
     */
    fun addCustomStreamInfo(currentVideo: VideoInfo?) {
        val videoStreamInfo = currentVideo?.getStreamInfo()
        if (videoStreamInfo != null && videoStreamInfo.getCustomStreamInfo().length() > 0) {
            val flattenedCustomStreamInfo = JSONObject()
            try {
                JSONUtils.flatten(null, videoStreamInfo.getCustomStreamInfo(), flattenedCustomStreamInfo)
            } catch (e: JSONException) {
                Logger.e(logTag, "Error flattening customstreaminfo keys : ${e.localizedMessage}")
            }
            metricsProperties.combine(
                JSONUtils.prefixAttributeKeysWith(
                    "CUSTOM_STREAMINFO",
                    "_",
                    flattenedCustomStreamInfo
                )
            )
        }
    }

}

/*
 * Builds analytics payloads and sends them to the analytics server. Every event goes through
 * track, which starts from the core metrics properties, merges in the caller's properties, then
 * puts the event and, when a device is given, its id and friendly name. trackEntry, logEvent and
 * logUserAction each build their own MetricsProperties and pass no device. setCardDevices stores
 * the card's devices in shared state, and logUserAction falls back on that state, so it has to be
 * set before a user action that brings no devices of its own.
 */
package analytics

import device.DeviceInstance
import standin.AnalyticsServer
import tv.belsario.api.BelsarioRequest
import tv.belsario.api.analytics.MetricsInfoProvider
import tv.belsario.metrics.MetricsEvent
import tv.belsario.metrics.MetricsProperties
import tv.belsario.metrics.MetricsProperties.Key
import video.VideoInfo
import workflow.BaseCastWorkflow.EntryPointType

/**
 * Sends the SDK's events to the analytics server, each with the core metrics properties.
 */
object AnalyticsTracker {
    /**
     * Written by setCardDevices and read by logUserAction. It starts empty, so an action logged
     * before any card set it reports an empty device list.
     */
    private var cardDevices: List<DeviceInstance?> = emptyList()

    /** Sends event with the core properties, then properties, then the device's identity. */
    @JvmStatic
    fun track(event: MetricsEvent, properties: MetricsProperties, deviceInfo: DeviceInstance?) {
        val payload = MetricsInfoProvider().getCoreMetricsProperties()
        // The caller's properties are merged before the event and device keys are put.
        payload.combine(properties.toJSON())
        payload.put(Key.EVENT, event)
        deviceInfo?.let {
            payload.put(Key.DEVICE_ID, it.deviceId)
            payload.put(Key.DEVICE_FRIENDLY_NAME, it.friendlyName)
        }
        AnalyticsServer.send(payload.toJSON())
    }

    /** An entry into a workflow; entry is the request, the video or null. */
    @JvmStatic
    fun trackEntry(entry: Any?, type: EntryPointType) {
        val properties = MetricsProperties()
        properties.put(Key.SDK_ENTRY_POINT, type)
        // A request yields its video, and a bare VideoInfo is used as it is. Anything else,
        // including null, leaves out the video id and title, so only the entry point type is sent.
        val video = (entry as? BelsarioRequest)?.video ?: entry as? VideoInfo
        video?.let {
            properties.put(Key.VIDEO_ID, it.guid)
            properties.put(Key.VIDEO_TITLE, it.title)
        }
        track(MetricsEvent.SDK_ENTRY, properties, null)
    }

    @JvmStatic
    fun logEvent(event: MetricsEvent, position: Long, duration: Long) {
        val properties = MetricsProperties()
        properties.put(Key.VIDEO_POSITION, position)
        properties.put(Key.VIDEO_DURATION, duration)
        track(event, properties, null)
    }

    /** The devices that the card on screen offers, for the user actions on it. */
    @JvmStatic
    fun setCardDevices(devices: List<DeviceInstance?>) {
        cardDevices = devices
    }

    /** A user action on a card; with no devices given, the card's devices are reported. */
    @JvmStatic
    fun logUserAction(cardName: String, userAction: String, devices: List<DeviceInstance>) {
        val properties = MetricsProperties()
        properties.put(Key.CARD_NAME, cardName)
        properties.put(Key.USER_ACTION, userAction)
        // Example: with no devices given and two card devices set, the event carries their two
        // friendly names. A null entry in the card list maps to a null name.
        properties.put(Key.CARD_DEVICES, devices.ifEmpty { cardDevices }.map { it?.friendlyName })
        track(MetricsEvent.USER_ACTION, properties, null)
    }
}

/*
 * Forwards metrics properties reported by a device client to analytics, tagging each as a generic
 * failure along with that client's device info.
 */
package app.metrics2

import analytics.AnalyticsTracker
import app.metrics.MetricsListener
import client.DeviceClient
import client.DeviceClientObserver
import extension.DeviceClientExtension
import tv.belsario.metrics.MetricsEvent
import tv.belsario.metrics.MetricsProperties

/**
 * Bridge for bridging device-level metrics
 */
class DeviceMetricsBridge(wrappedClient: DeviceClient, val deviceClient: DeviceClient) : DeviceClientExtension(wrappedClient), MetricsListener {
    init {
        // Only observer clients can take a listener; other clients are left without this bridge
        // attached.
        if (deviceClient is DeviceClientObserver) {
            deviceClient.setMetricsListener(this)
        }
    }

    override fun send(properties: MetricsProperties) {
        AnalyticsTracker.track(MetricsEvent.GENERIC_FAILURE, properties, deviceClient.deviceInfo)
    }
}

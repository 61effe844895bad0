/*
 * Extends a device client with a settable metrics listener, which may be null.
 */
package client

import app.metrics.MetricsListener

/**
 * A device client that reports its own metrics (failures on the TV) through a listener.
 */
interface DeviceClientObserver : DeviceClient {
    fun setMetricsListener(listener: MetricsListener?)
}

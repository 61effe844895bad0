package extension

import client.DeviceClient

/**
 * Wraps a device client, handing every call on to it; subclasses add to it.
 */
open class DeviceClientExtension(client: DeviceClient) : DeviceClient by client

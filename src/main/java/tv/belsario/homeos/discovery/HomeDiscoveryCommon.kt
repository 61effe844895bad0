/*
 * Base class for home-OS discovery. Subclasses supply the device list and the subscription, and
 * they call notifyDiscoveryListeners to push the list out.
 */
package tv.belsario.homeos.discovery

/**
 * Device discovery for the home OS: the devices found, and listeners told when they change.
 */
abstract class HomeDiscoveryCommon {
    fun interface DiscoveryListener {
        fun onDevicesChanged(devices: List<HomeDevice>)
    }

    private val listeners = mutableListOf<DiscoveryListener>()

    abstract fun getDevices(): MutableList<HomeDevice>

    /** Starts following changes of the devices. */
    abstract fun subscribe()

    abstract fun unsubscribe()

    fun addDiscoveryListener(listener: DiscoveryListener) {
        listeners.add(listener)
    }

    /** Tells every listener the devices there are now. */
    fun notifyDiscoveryListeners() {
        val devices = getDevices()
        // Loops over a copy, so a listener may add another listener during the call. Every
        // listener gets the same list object.
        listeners.toList().forEach { it.onDevicesChanged(devices) }
    }
}

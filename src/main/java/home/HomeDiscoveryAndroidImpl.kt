/*
 * Adapts the shared home discovery contract to Android by reading devices from the screen device
 * registry and relaying cache-change broadcasts to discovery listeners. getDevices converts every
 * allowed registry device into a HomeDevice on each call. subscribe and unsubscribe attach and
 * detach a local broadcast receiver whose only job is to call notifyDiscoveryListeners.
 */
package home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import registry.ScreenDeviceRegistry

import tv.belsario.homeos.discovery.HomeDevice
import tv.belsario.homeos.discovery.HomeDeviceType
import tv.belsario.homeos.discovery.HomeDiscoveryCommon

class HomeDiscoveryAndroidImpl(context: Context) : HomeDiscoveryCommon() {
    /**
     * The application context outlives any Activity passed in, so keeping it here does not hold
     * that Activity alive.
     */
    private val appContext = context.applicationContext

    // Tells the discovery listeners whenever the device cache changes
    private val cacheReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context?, intent: Intent?) {
            notifyDiscoveryListeners()
        }
    }

    override fun getDevices(): MutableList<HomeDevice> {
        // A fresh list is built on every call, and each device type is looked up from its
        // mConfigName string through HomeDeviceType.ofValue.
        return ScreenDeviceRegistry.getInstance().allowedDeviceList.map { device ->
            HomeDevice(
                device.deviceId,
                device.friendlyName,
                device.modelName,
                device.modelNumber,
                device.manufacturer,
                HomeDeviceType.ofValue(device.deviceType.mConfigName)
            )
        }.toMutableList()
    }

    override fun subscribe() {
        // Only broadcasts sent through LocalBroadcastManager in this process with exactly this
        // action reach the receiver.
        LocalBroadcastManager.getInstance(appContext)
            .registerReceiver(cacheReceiver, IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"))
    }

    override fun unsubscribe() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(cacheReceiver)
    }
}

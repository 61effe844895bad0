/*
 * Keeps two LiveData values in step with connection and discovery. init registers one receiver for
 * both local broadcasts and fills the values once, and each broadcast then recomputes both from
 * CardFactory and ScreenDeviceRegistry. The bar's texts are built from whatever state and device
 * the caller passes in. Until init runs the values stay empty, and onCleared drops the
 * registration.
 */
package miniplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import connection.CardFactory
import connection.ConnectionInfo
import device.DeviceInstance
import registry.ScreenDeviceRegistry
import tv.belsario.R

/**
 * The cast bar's model: the connection state and the device that the bar shows (the selected
 * one, else the first allowed one), following the connection and discovery; and the bar's texts.
 */
class ObroZoViewModel : MiniPlayerViewModel() {
    private val castStateData = MutableLiveData<CastState>()
    private val deviceData = MutableLiveData<DeviceInstance>()
    /**
     * Non-null once init has run. It guards against registering twice and tells onCleared whether
     * there is anything to unregister.
     */
    private var appContext: Context? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Either action is handled the same way: both values are recomputed from scratch,
            // whatever changed.
            update()
        }
    }

    fun init(context: Context) {
        if (appContext != null) return
        // The application context is kept rather than the caller's, because the registration lasts
        // as long as the view model, not as long as an activity.
        val app = context.applicationContext
        appContext = app
        LocalBroadcastManager.getInstance(app).apply {
            registerReceiver(receiver, IntentFilter(CardFactory.ACTION_SELECTED_DEVICE_STATE_CHANGED))
            registerReceiver(receiver, IntentFilter(ScreenDeviceRegistry.ACTION_DEVICE_CACHE_CHANGED))
        }
        // Fills the values at once, so observers do not wait for the first broadcast.
        update()
    }

    fun castState(): LiveData<CastState> = castStateData

    fun deviceInstance(): LiveData<DeviceInstance> = deviceData

    /**
     * Assigning value needs the main thread. LocalBroadcastManager delivers sendBroadcast on the
     * main looper, so updates driven by broadcasts arrive there.
     */
    private fun update() {
        val cardFactory = CardFactory.getInstance()
        castStateData.value = when (cardFactory.status) {
            ConnectionInfo.Status.CONNECTING -> CastState.CONNECTING
            ConnectionInfo.Status.CONNECTED -> CastState.CONNECTED
            else -> CastState.NOT_CONNECTED
        }
        // The bar always has a device. With no selected device and allowed devices [A, B] it shows
        // A; with neither it shows DeviceInstance.unknown().
        deviceData.value = cardFactory.selectedDevice
            ?: ScreenDeviceRegistry.getInstance().allowedDeviceList.firstOrNull()
            ?: DeviceInstance.unknown()
    }

    fun getTitle(state: CastState, device: DeviceInstance, context: Context): String = when (state) {
        CastState.NOT_CONNECTED -> context.getString(R.string.vzb_bar_not_connected_title)
        CastState.CONNECTING -> context.getString(R.string.vzb_bar_connecting_title)
        CastState.CONNECTED -> context.getString(R.string.vzb_bar_connected_title)
    }

    fun getSubtitle(state: CastState, device: DeviceInstance, context: Context): String {
        // A device without a friendly name is shown under the default name, so no subtitle is
        // built from null.
        val name = device.friendlyName ?: context.getString(R.string.vzb_default_device_name)
        return when (state) {
            CastState.NOT_CONNECTED -> context.getString(R.string.vzb_bar_not_connected_subtitle, name)
            CastState.CONNECTING -> name
            CastState.CONNECTED -> context.getString(R.string.belsario_casting_to, name)
        }
    }

    override fun onCleared() {
        appContext?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver) }
        super.onCleared()
    }
}

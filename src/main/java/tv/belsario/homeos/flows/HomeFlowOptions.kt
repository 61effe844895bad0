package tv.belsario.homeos.flows

import android.content.Context
import tv.belsario.homeos.discovery.HomeDevice

/**
 * What a home flow runs in (an Activity) and, for SELECT_DEVICE, the device to select.
 */
class HomeFlowOptions(val context: Context?, val device: HomeDevice? = null)

/*
 * Replaces every occurrence of either placeholder in a text, falling back per name.
 */
package formatting

import android.content.Context
import device.DeviceInstance
import tv.belsario.R

/**
 * Fills a device's names into a card text: {friendlyName} and {modelName}; a device without a
 * name is called by the SDK's word for a TV.
 */
class CardTextFormatter(private val context: Context) {
    fun format(text: String, device: DeviceInstance): String {
        val tv = context.getString(R.string.vzb_default_device_name)
        // Example: "Cast to {friendlyName}" for the phone device gives "Cast to Phone". A null
        // name gets the default device string.
        return text.replace("{friendlyName}", device.friendlyName ?: tv)
            .replace("{modelName}", device.modelName ?: tv)
    }
}

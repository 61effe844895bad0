/*
 * Picks a bundled icon for each device type and decodes bundled bitmaps. It also downloads bitmaps
 * on one background thread and hands each result back on the UI thread. isPhone tells phones from
 * tablets by their smallest screen width.
 */
package icons

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import device.DeviceInstance
import device.DeviceType
import java.net.URL
import java.util.concurrent.Executors
import tv.belsario.R
import tv.belsario.utils.Async.AsyncManager
import tv.belsario.utils.BelsarioError
import tv.belsario.utils.ICommandCallback

/**
 * Device icons, bundled bitmaps and bitmaps loaded from a URL.
 */
object BitmapLoader {
    /**
     * A single worker thread, so downloads run one at a time in the order they were requested.
     */
    private val loader = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun getDeviceIconResource(device: DeviceInstance): Int = when (device.deviceType) {
        DeviceType.WIFI_DEVICE -> R.drawable.vzb_ic_device_wifi
        DeviceType.WAN_DEVICE -> R.drawable.vzb_ic_device_wan
        DeviceType.PHONE -> R.drawable.vzb_ic_device_phone
        else -> R.drawable.vzb_ic_device_unknown
    }

    /** A phone is a device whose smallest width is below the 600dp of a tablet. */
    @JvmStatic
    fun isPhone(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp < 600 ||
            context.resources.configuration.smallestScreenWidthDp == Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED

    /**
     * With a null context there are no resources, so the result is null. decodeResource also
     * returns null when the resource cannot be decoded.
     */
    @JvmStatic
    fun loadBitmap(context: Context?, resId: Int): Bitmap? =
        context?.let { BitmapFactory.decodeResource(it.resources, resId) }

    /**
     * Reads the image at url off the UI thread and hands the bitmap to callback on the UI thread.
     */
    @JvmStatic
    fun loadBitmap(url: String, callback: ICommandCallback<Bitmap>) {
        loader.execute {
            val bitmap = try {
                // use closes the stream even when decoding throws. decodeStream returns null for
                // data that is not an image, and that null counts as a failure below.
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                // Any exception, such as a malformed URL or a network error, becomes a null
                // bitmap.
                null
            }
            // Both outcomes run on the UI thread, so callbacks may touch views.
            AsyncManager.runOnUI {
                if (bitmap != null) callback.onSuccess(bitmap)
                else callback.onFailure(BelsarioError("IMAGE_LOAD_FAILED", "could not load $url"))
            }
        }
    }
}

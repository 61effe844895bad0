/*
 * Keeps the last requested URL, so repeated status updates for the same image do not start another
 * download, and checks that URL again when a download finishes.
 */
package imageloader

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import icons.BitmapLoader
import tv.belsario.sync.message.VideoStatusMessage
import tv.belsario.utils.BelsarioError
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.Logger

/**
 * Loads a video's thumbnail into one image view, and follows the image URL that the TV reports.
 */
class ThumbnailLoader(val context: Context?) {
    var target: ImageView? = null
    var imageUrl: String? = null
        private set

    fun load(url: String?) {
        // A null or empty URL keeps the current image and URL.
        if (url.isNullOrEmpty() || url == imageUrl) return
        imageUrl = url
        BitmapLoader.loadBitmap(url, object : ICommandCallback<Bitmap> {
            override fun onSuccess(result: Bitmap) {
                // Example: load(A) then load(B) before A arrives sets imageUrl to B, so A's bitmap
                // is dropped and only B's is shown.
                if (url == imageUrl) target?.setImageBitmap(result)
            }

            override fun onFailure(error: BelsarioError?) {
                Logger.w("VZBSDK_ThumbnailLoader", "thumbnail not loaded: $error")
            }
        })
    }

    fun onStatusUpdate(message: VideoStatusMessage) {
        load(message.imageURL)
    }
}

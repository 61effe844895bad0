/*
 * An image view whose loadImage only passes the URL and callback on to BitmapLoader. It never sets
 * the bitmap itself, so the callback has to.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.ImageView
import icons.BitmapLoader
import tv.belsario.utils.ICommandCallback

/**
 * Image view that loads its picture from a URL. The caller's callback sets the bitmap.
 */
class BelsarioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    fun loadImage(url: String, callback: ICommandCallback<Bitmap>) {
        BitmapLoader.loadBitmap(url, callback)
    }
}

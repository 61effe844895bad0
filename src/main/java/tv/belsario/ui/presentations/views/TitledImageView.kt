/*
 * Shows an image above white title and subtitle lines. The image is fetched by a ThumbnailLoader
 * that the caller supplies. The loader must be given through setThumbnailLoader before
 * setImageUrl, which otherwise does nothing.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import imageloader.ThumbnailLoader

/**
 * Thumbnail above a title and a subtitle. The image is loaded by the ThumbnailLoader given with
 * setThumbnailLoader.
 */
class TitledImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Null until setThumbnailLoader is called; setImageUrl checks for that.
     */
    private var loader: ThumbnailLoader? = null

    val imageView = ImageView(context)
    val titleView = TextView(context)
    val subtitleView = TextView(context)

    init {
        orientation = VERTICAL
        imageView.adjustViewBounds = true
        titleView.setTextColor(Color.WHITE)
        subtitleView.setTextColor(Color.WHITE)
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(subtitleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setThumbnailLoader(loader: ThumbnailLoader) {
        this.loader = loader
        // The loader is pointed at this view's image view, so its next load shows here.
        loader.target = imageView
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setSubTitle(subtitle: String?) {
        subtitleView.text = subtitle
    }

    fun setImageUrl(url: String?) {
        // With no loader yet, the URL is dropped, not kept for later.
        loader?.load(url)
    }
}

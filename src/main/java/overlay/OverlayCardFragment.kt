/*
 * The fragment's own view is a bare FrameLayout made in onCreateView, which subclasses fill
 * through inflateInContainer. They hold their presenter through the CardPresenterBase accessors
 * and log user actions under their card name.
 */
package overlay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import analytics.AnalyticsTracker
import card.CardPresenterBase

/**
 * A card on the overlay whose content layout is inflated into its container. isSheet tells
 * whether it shows as a bottom sheet, whose state (3 expanded, 4 collapsed, 5 hidden) the overlay
 * reports through onSheetStateChanged.
 */
abstract class OverlayCardFragment<T> : Fragment(), CardPresenterBase<T> {
    private var presenter: T? = null
    private var container: FrameLayout? = null
    open val isSheet: Boolean = false

    override fun getPresenter(): T? = presenter

    override fun setPresenter(presenter: T?) {
        this.presenter = presenter
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).also { container = it }

    fun inflateInContainer(@LayoutRes layout: Int) {
        // Before onCreateView the container is null and the call does nothing; afterwards the
        // inflated layout is attached to the container.
        container?.let { LayoutInflater.from(it.context).inflate(layout, it, true) }
    }

    open fun onSheetStateChanged(state: Int) {}

    abstract fun getCardName(): String

    open fun trackUserAction(userAction: String) {
        // Logged with no extra parameters.
        AnalyticsTracker.logUserAction(getCardName(), userAction, emptyList())
    }
}

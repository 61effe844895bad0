/*
 * Binds the mini player views to MiniPlayerViewModel and to its Host. onViewCreated finds the
 * views, opens the view model's session and observes its status, which drives the progress bar and
 * the image. refreshVideo and refreshDevice fill in the texts; they run at the end of
 * onViewCreated and can be called again later. refreshDevice releases and reopens the session each
 * time, and onDestroyView releases it. animateIn may arrive before the view exists, in which case
 * the request is kept and carried out at the end of onViewCreated.
 */
package miniplayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import fragments.BasePresenterFragment
import imageloader.ThumbnailLoader
import playback.PlaybackHolder
import tv.belsario.R

/**
 * The mini player card of the unextended player card: the video on the TV (title, subtitle,
 * image, progress) and where it plays, as MiniPlayerViewModel resolves them, with buttons to
 * disconnect and to extend to the full player card.
 */
class MiniPlayerCardFragment : BasePresenterFragment<DeviceSyncSupport.Host>(), SyncController,
    DeviceSyncSupport.Presenter {

    /**
     * Scoped to this fragment through ViewModelProviders, so it survives the fragment's view being
     * recreated. It is fetched lazily on first use.
     */
    private val viewModel: MiniPlayerViewModel by lazy {
        ViewModelProviders.of(this).get(MiniPlayerViewModel::class.java)
    }
    /**
     * Set in onViewCreated, before the first refreshVideo call that uses it.
     */
    private lateinit var thumbnailLoader: ThumbnailLoader
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var deviceView: TextView? = null
    private var progressView: ProgressBar? = null
    /**
     * Remembers an animateIn call that came before the view existed.
     */
    private var animateOnShow = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.vzb_fragment_mini_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageView = view.findViewById<ImageView>(R.id.vzb_mini_player_image)
        // Reads the scale type from the view's theme, falling back to the mini player widget
        // style. getInt gives -1 when the attribute is absent, and toScaleType handles that value.
        val a = view.context.obtainStyledAttributes(null, R.styleable.VZBMiniPlayer, 0, R.style.Widget_Belsario_MiniPlayer)
        imageView.scaleType = viewModel.toScaleType(a.getInt(R.styleable.VZBMiniPlayer_vzb_miniPlayerImageScaleType, -1))
        // A TypedArray is returned for reuse once its value is read.
        a.recycle()
        thumbnailLoader = ThumbnailLoader(view.context).also { it.target = imageView }
        titleView = view.findViewById(R.id.vzb_mini_player_title)
        subtitleView = view.findViewById(R.id.vzb_mini_player_subtitle)
        deviceView = view.findViewById(R.id.vzb_mini_player_device)
        progressView = view.findViewById(R.id.vzb_mini_player_progress)
        view.findViewById<View>(R.id.vzb_mini_player_disconnect).setOnClickListener {
            // If no host is bound yet, the tap does nothing.
            getPresenter()?.userDidPressDisconnect()
        }
        view.findViewById<View>(R.id.vzb_mini_player_extend).setOnClickListener {
            getPresenter()?.userDidPressExtendPlayer()
        }

        // Opened here and released in onDestroyView, so each view has its own session.
        viewModel.initSession()
        // Tied to the view's lifecycle, so updates stop when the view is destroyed and resume for
        // a new one.
        viewModel.status.observe(viewLifecycleOwner, Observer { status ->
            progressView?.max = viewModel.getDisplayDuration(status)
            progressView?.progress = viewModel.getDisplayPosition(status)
            // The loader skips a URL it already requested, so repeated status updates do not
            // reload the image.
            thumbnailLoader.load(viewModel.resolveImageUrl(status))
        })
        // Fills the texts now, since any refresh calls made before the view existed returned
        // without doing anything.
        refreshVideo()
        refreshDevice()
        if (animateOnShow) animateIn()
    }

    override fun onDestroyView() {
        viewModel.release()
        super.onDestroyView()
    }

    /** Slides the card up into place; before the card has a view, it does so once it has one. */
    override fun animateIn() {
        val card = view
        if (card == null) {
            animateOnShow = true
            return
        }
        animateOnShow = false
        // Starts 96 dp below its place; with density 2, for example, that is 192 pixels, animated
        // back to 0.
        card.translationY = card.resources.displayMetrics.density * 96
        card.animate().translationY(0f)
    }

    override fun refreshVideo() {
        // Without a view there is nothing to fill, and onViewCreated calls this again once the
        // view exists.
        val context = view?.context ?: return
        titleView?.text = viewModel.resolveTitle(context)
        subtitleView?.text = viewModel.resolveSubtitle(context)
        // Uses the current video's thumbnail URL; the status observer may later switch the image
        // to the URL the TV reports.
        thumbnailLoader.load(PlaybackHolder.getInstance().currentVideo?.thumbnailUrl)
    }

    /** The session may have changed with the device, so the card listens to the new one. */
    override fun refreshDevice() {
        val context = view?.context ?: return
        // The old session is released first, so only the new one is listened to.
        viewModel.release()
        viewModel.initSession()
        // Set after the session is reopened, from the view model's message for the current target.
        deviceView?.text = viewModel.getCastingToMessage(context)
    }
}

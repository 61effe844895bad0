/*
 * A cast bar view that inflates its layout, reads per-state text styles from theme attributes, and
 * opens the device list when tapped. It merges the view model's cast state and device instance
 * into one live data, so a change in either re-renders with the latest value of the other.
 * Rendering waits until both values are non-null, then picks title, subtitle and styles by state,
 * skipping any state the cast config disables. For the connecting and connected states, the device
 * shown comes from the card factory's selected device rather than the observed one.
 */
package app.obrozo

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import config.CastConfig
import device.DeviceInstance
import icons.BitmapLoader
import ui.CardManager
import connection.CardFactory
import tv.belsario.R
import tv.belsario.utils.Logger
import miniplayer.ObroZoViewModel
import miniplayer.CastState

class ObroZoLayout(val activity: Activity) : RelativeLayout(activity) {
    companion object {
        const val TAG = "VZBSDK_ObroZoLayout"
    }

    /**
     * Lazy, so it is resolved on first use in initView; the activity must be a FragmentActivity or
     * the cast throws ClassCastException.
     */
    private val viewModel: ObroZoViewModel by lazy {
        ViewModelProviders.of(activity as FragmentActivity).get(ObroZoViewModel::class.java)
    }

    private lateinit var baseView: RelativeLayout
    private lateinit var thumbnailView: ImageView
    private lateinit var titleLabelView: TextView
    private lateinit var subtitleLabelView: TextView


    // Attributes
    private var notConnectedTitleStyle: Int = -1
    /**
     * Each style field stays -1 until readStyles runs, then holds the attribute's resource id, or
     * 0 when the attribute is unset.
     */
    private var notConnectedSubtitleStyle: Int = -1
    private var connectingTitleStyle: Int = -1
    private var connectingSubtitleStyle: Int = -1
    private var connectedTitleStyle: Int = -1
    private var connectedSubtitleStyle: Int = -1
    /**
     * Raw enum value later passed to viewModel.toScaleType; it stays -1 when the attribute is
     * missing.
     */
    private var deviceIconScaleType: Int = -1

    private fun readStyles(context: Context) {
        // No XML attribute set or default style attribute is supplied, so values come only from
        // the theme and the given default style.
        val a = context.obtainStyledAttributes(null, R.styleable.VZBObroZo, 0, R.style.Widget_Belsario_Futura_BelsarioObroZo)

        notConnectedTitleStyle = a.getResourceId(R.styleable.VZBObroZo_vzb_obroZoNotConnectedTitleLabelStyle, 0)
        notConnectedSubtitleStyle = a.getResourceId(R.styleable.VZBObroZo_vzb_obroZoNotConnectedSubtitleLabelStyle, 0)
        connectingTitleStyle= a.getResourceId(R.styleable.VZBObroZo_vzb_obroZoConnectingTitleLabelStyle, 0)
        connectingSubtitleStyle= a.getResourceId(R.styleable.VZBObroZo_vzb_obroZoConnectingSubtitleLabelStyle, 0)
        connectedTitleStyle= a.getResourceId(R.styleable.VZBObroZo_vzb_obroZoConnectedTitleLabelStyle, 0)
        connectedSubtitleStyle= a.getResourceId(R.styleable.VZBObroZo_vzb_obroZoConnectedSubtitleLabelStyle, 0)
        deviceIconScaleType = a.getInt(R.styleable.VZBObroZo_vzb_obroZoDeviceIconImageScaleType,-1)
        // The typed array must be recycled once all reads are done.
        a.recycle()
    }

    init {
        initView()
    }

    fun onStart() {
        Logger.d(TAG, "onStart")
    }

    fun onStop() {
        Logger.d(TAG, "onStop")
    }

    private fun initView() {
        Logger.d(TAG, "init")


        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.vzb_cast_bar_layout, this)
        baseView = findViewById(R.id.rl_cast_bar)
        thumbnailView = findViewById(R.id.thumbnail_view)
        titleLabelView = findViewById(R.id.title_view)
        subtitleLabelView = findViewById(R.id.subtitle_view)

        baseView.setOnClickListener {
            CardManager.getInstance().getNavigator().openDevices(activity)
        }

        // Styles and view model setup must be ready before observing, because an observer may
        // deliver existing values and call updateView straight away.
        readStyles(context)
        viewModel.init(context)
        observeViewModel()
    }

    private fun observeViewModel() {
        // The context must be a LifecycleOwner, or this cast throws.
        val lifecycleOwner = context as LifecycleOwner
        val castStateAndDeviceLiveData = MediatorLiveData<Pair<CastState?, DeviceInstance?>>()
        // Example: if castState emits CONNECTED before any device is set, the pair is (CONNECTED,
        // null), and the observer skips rendering until a device arrives.
        castStateAndDeviceLiveData.addSource(viewModel.castState()) { castState ->
            castStateAndDeviceLiveData.value = Pair(castState, viewModel.deviceInstance().value)
        }

        castStateAndDeviceLiveData.addSource(viewModel.deviceInstance()) { deviceInstance ->
            castStateAndDeviceLiveData.value = Pair(viewModel.castState().value, deviceInstance)
        }

        castStateAndDeviceLiveData.observe(lifecycleOwner, Observer { pair ->
            val castState = pair.first
            val deviceInstance = pair.second
            if(castState != null && deviceInstance != null) {
                updateForState(castState, deviceInstance)
            }
        })
    }

    private fun updateForState(castState: CastState, deviceInstance: DeviceInstance) {
        when (castState) {
            CastState.NOT_CONNECTED -> {
                // When the config disables a state, nothing is updated, so the view keeps whatever
                // the previous state rendered.
                if (CastConfig.getInstance().isNotConnectedStateEnabled()) {
                    updateView(viewModel.getTitle(castState, deviceInstance, context),
                            viewModel.getSubtitle(castState, deviceInstance, context),
                            deviceInstance,
                            notConnectedTitleStyle,
                            notConnectedSubtitleStyle)
                }
            }

            CastState.CONNECTING -> {
                if (CastConfig.getInstance().isConnectingStateEnabled()) {
                    val castDeviceInstance = CardFactory.getInstance().getSelectedDevice()
                    updateView(viewModel.getTitle(castState, castDeviceInstance, context),
                            viewModel.getSubtitle(castState, castDeviceInstance, context),
                            castDeviceInstance, connectingTitleStyle, connectingSubtitleStyle)
                }
            }

            CastState.CONNECTED -> {
                if (CastConfig.getInstance().isConnectedStateEnabled()) {
                    val castDeviceInstance = CardFactory.getInstance().getSelectedDevice()
                    updateView(viewModel.getTitle(castState, castDeviceInstance, context),
                            viewModel.getSubtitle(castState, castDeviceInstance, context),
                            castDeviceInstance, connectedTitleStyle, connectedSubtitleStyle)
                }
            }
        }
    }

    private fun updateView(title: String,
                           subtitle: String,
                           deviceInstance: DeviceInstance,
                           titleStyle: Int,
                           subTitleStyle: Int) {

        Logger.d(TAG, "updateView")

        // Both label styles are reapplied on every update, so switching state also switches
        // appearance.
        TextViewCompat.setTextAppearance(titleLabelView, titleStyle)

        TextViewCompat.setTextAppearance(subtitleLabelView, subTitleStyle)

        titleLabelView.text = title
        subtitleLabelView.text = subtitle

        // The icon resource is chosen from the device instance, and its scale type from the
        // attribute read in readStyles.
        thumbnailView.setImageResource(BitmapLoader.getDeviceIconResource(deviceInstance))
        thumbnailView.scaleType = viewModel.toScaleType(deviceIconScaleType)
    }
}

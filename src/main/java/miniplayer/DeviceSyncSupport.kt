/*
 * MiniPlayerCardFragment implements Presenter and calls its bound Host when the disconnect or
 * extend button is pressed.
 */
package miniplayer

/**
 * The mini player card (Presenter) and the state that hosts it (Host).
 */
interface DeviceSyncSupport {
    interface Host {
        fun userDidPressDisconnect()

        fun userDidPressExtendPlayer()
    }

    interface Presenter {
        /** The video on the TV changed. */
        fun refreshVideo()

        /** The selected device or its connection changed. */
        fun refreshDevice()
    }
}

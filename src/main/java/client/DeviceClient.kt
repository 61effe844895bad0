/*
 * Declares what the connection code uses on a link to a TV. CardFactory connects through it, sets
 * PlaybackHolder as the message receiver once connected, and sets the receiver back to null on
 * disconnect.
 */
package client

import device.DeviceInstance
import tv.belsario.sync.channel.base.SyncMessageEmitter
import tv.belsario.sync.message.SyncMessage
import tv.belsario.utils.ICommandCallback

/**
 * The SDK's link to one TV: connects, sends it commands and hands on what it sends back.
 */
interface DeviceClient {
    val deviceInfo: DeviceInstance

    fun connect(callback: ICommandCallback<Boolean>)

    fun disconnect()

    fun send(message: SyncMessage)

    fun setMessageReceiver(receiver: SyncMessageEmitter.SyncMessageReceiver?)
}

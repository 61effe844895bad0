/*
 * Maps a state's class name to a card fragment. The home state gets the smart install overlay and
 * the secondary player card gets the mini player. Any other name gets a player card.
 */
package ui

import app.playercard.PlayerCardV2Fragment
import app.playercard.PlayerCardV3Fragment
import card.CardPresenterBase
import cardfactory.CardFactoryBase
import home.HomeState
import home.overlay.MultiDeviceSmartInstallOverlayFragment
import miniplayer.MiniPlayerCardFragment
import playback.PlaybackHolder
import playback.SecondaryPlayerCard
import tv.belsario.api.LayoutsConfig

/**
 * The cards of the SDK's states: the device list, the mini player and, for the full player card,
 * player card v2 or v3 as the layouts config's playerCardVersion says.
 */
internal class DefaultCardFactory(config: LayoutsConfig) : CardFactoryBase(config) {
    override fun createCard(className: String): CardPresenterBase<*> = when (className) {
        HomeState::class.java.name -> MultiDeviceSmartInstallOverlayFragment()
        SecondaryPlayerCard::class.java.name -> MiniPlayerCardFragment()
        else -> {
            // This flag is false when no video is current, and it is passed to the version lookup.
            // A value equal to "v3" in any case, such as "V3", selects the v3 card; anything else
            // selects v2.
            val extended = PlaybackHolder.getInstance().currentVideo?.isExtended == true
            if (config.getValue("playerCardVersion", extended).equals("v3", ignoreCase = true)) PlayerCardV3Fragment()
            else PlayerCardV2Fragment()
        }
    }
}

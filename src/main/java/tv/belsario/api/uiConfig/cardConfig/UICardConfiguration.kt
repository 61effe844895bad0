/*
 * Turns one JSON entry of card texts into the matching typed card configuration. fromJSON picks
 * the subclass from the entry's "kind", falling back to the card type the entry stands under, and
 * reads each text field into that subclass.
 */
package tv.belsario.api.uiConfig.cardConfig

import org.json.JSONObject
import tv.belsario.api.uiConfig.cardConfig.smartHelp.CastIntroductionCardConfiguration
import tv.belsario.api.uiConfig.cardConfig.smartHelp.GuidedSmartInstallCardConfiguration
import tv.belsario.api.uiConfig.cardConfig.smartHelp.MultiDeviceSmartInstallCardConfiguration
import tv.belsario.api.uiConfig.cardConfig.smartHelp.SmartInstallCardConfiguration

/**
 * The configured texts of a card. An entry of the config's cardConfigurations is read as the
 * configuration of its "kind" (a UICardType name), by default the card type it stands under; a
 * text it lacks is null.
 */
abstract class UICardConfiguration {
    companion object {
        @JvmStatic
        fun fromJSON(type: UICardType, entry: JSONObject): UICardConfiguration {
            // Both an absent key and an explicit JSON null give null.
            fun text(key: String): String? = if (entry.isNull(key)) null else entry.getString(key)
            // valueOf throws IllegalArgumentException for a kind that is not an exact UICardType
            // name, for example lower-case "smart_install". Because the when covers every
            // constant, it needs no else branch.
            return when (UICardType.valueOf(entry.optString("kind", type.name))) {
                UICardType.CAST_INTRODUCTION -> CastIntroductionCardConfiguration(text("title"), text("subtitle"), text("ctaText"))
                UICardType.SMART_INSTALL -> SmartInstallCardConfiguration(text("title"), text("subtitle"), text("ctaText"))
                UICardType.GUIDED_SMART_INSTALL -> GuidedSmartInstallCardConfiguration(text("title"), text("subtitle"), text("ctaText"))
                // The multi-device card reads no ctaText, so a ctaText in its entry is ignored.
                UICardType.MULTI_DEVICE_SMART_INSTALL -> MultiDeviceSmartInstallCardConfiguration(text("title"), text("subtitle"))
            }
        }
    }
}

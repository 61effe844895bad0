/*
 * Supplies the SDK's default card texts by reading its string resources through the given context.
 * Each getter looks its resource up again on every call. It is the innermost layer that CastConfig
 * wraps with configured texts.
 */
package app.cardconfig

import android.content.Context
import tv.belsario.R

/**
 * The SDK's own card texts, from its string resources.
 */
internal class DefaultCardTexts(private val context: Context) : CardTextSource {
    /**
     * Resolved through the context on each call, so the text follows the context's current
     * configuration.
     */
    override fun getCardCastIntroductionTitle(): String = context.getString(R.string.vzb_cast_introduction_title)
    /**
     * getText keeps any styling markup in the resource, which is why the CharSequence getters use
     * it; getString returns plain text only.
     */
    override fun getCardCastIntroductionSubtitle(): CharSequence = context.getText(R.string.vzb_cast_introduction_subtitle)
    override fun getCardCastIntroductionConfirmActionLabel(): String = context.getString(R.string.vzb_cast_introduction_confirm)
    override fun getCardSmartInstallTitle(): String = context.getString(R.string.vzb_smart_install_title)
    override fun getCardSmartInstallSubtitle(): CharSequence = context.getText(R.string.vzb_smart_install_subtitle)
    override fun getCardSmartInstallConfirmActionLabel(): String = context.getString(R.string.vzb_smart_install_confirm)
    override fun getCardSmartInstallGuidedTitle(): String = context.getString(R.string.vzb_guided_install_title)
    override fun getCardSmartInstallGuidedSubtitle(): String = context.getString(R.string.vzb_guided_install_subtitle)
    override fun getCardSmartInstallGuidedConfirmActionLabel(): String = context.getString(R.string.vzb_guided_install_confirm)
    override fun getCardSmartInstallMultiDeviceTitle(): CharSequence = context.getText(R.string.vzb_multi_device_title)
    override fun getCardSmartInstallMultiDeviceSubtitle(): CharSequence = context.getText(R.string.vzb_multi_device_subtitle)
}

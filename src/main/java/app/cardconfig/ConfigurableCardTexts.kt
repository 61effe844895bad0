/*
 * Supplies titles, subtitles and confirm-button labels for the cast introduction card and three
 * smart install cards, reading each from the card configuration and using a fallback for each
 * text. Every getter asks CardManager for the configuration of one UICardType and narrows it to
 * that card's configuration class. It then returns the requested field, or delegates to the
 * same-named text on fallback at any step that yields null. Nothing is cached, so each call
 * reflects whatever configuration CardManager holds at that moment, and the overrides share no
 * state beyond the fallback reference.
 */
package app.cardconfig

import tv.belsario.api.uiConfig.cardConfig.UICardType
import tv.belsario.api.uiConfig.cardConfig.smartHelp.CastIntroductionCardConfiguration
import tv.belsario.api.uiConfig.cardConfig.smartHelp.GuidedSmartInstallCardConfiguration
import tv.belsario.api.uiConfig.cardConfig.smartHelp.MultiDeviceSmartInstallCardConfiguration
import tv.belsario.api.uiConfig.cardConfig.smartHelp.SmartInstallCardConfiguration
import ui.CardManager

/**
 * Resolves card UI texts from the UI card configuration.
 *
 * Lookup model
 * ------------
 *   CardManager.getConfiguration(type) returns the configuration for a card type.
 *   If that configuration is the expected concrete subclass AND has a non-null
 *   value for the property of interest, the configured value is used. Otherwise
 *   we fall back to [fallback].
 */
internal class ConfigurableCardTexts(
    private val fallback: CardTextSource,
) : BaseCardTexts(fallback) {

    /**
     * Three cases lead to the fallback title: no configuration for CAST_INTRODUCTION, a
     * configuration of another class (the safe cast yields null), or a
     * CastIntroductionCardConfiguration whose title is null; only a non-null configured title is
     * returned.
     */
    override fun getCardCastIntroductionTitle(): String {
        val config = CardManager.getInstance().getConfiguration(UICardType.CAST_INTRODUCTION)
            ?: return fallback.getCardCastIntroductionTitle()
        val typedConfig = config as? CastIntroductionCardConfiguration
        return typedConfig?.title ?: fallback.getCardCastIntroductionTitle()
    }

    /**
     * Each field is resolved on its own, so a configuration with a title set but a null subtitle
     * still returns the fallback subtitle here.
     */
    override fun getCardCastIntroductionSubtitle(): CharSequence {
        val config = CardManager.getInstance().getConfiguration(UICardType.CAST_INTRODUCTION)
            ?: return fallback.cardCastIntroductionSubtitle
        val typedConfig = config as? CastIntroductionCardConfiguration
        return typedConfig?.subtitle ?: fallback.cardCastIntroductionSubtitle
    }

    override fun getCardCastIntroductionConfirmActionLabel(): String {
        val config = CardManager.getInstance().getConfiguration(UICardType.CAST_INTRODUCTION)
            ?: return fallback.cardCastIntroductionConfirmActionLabel
        val typedConfig = config as? CastIntroductionCardConfiguration
        // The configured ctaText is what becomes the confirm action label.
        return typedConfig?.ctaText ?: fallback.cardCastIntroductionConfirmActionLabel
    }

    /**
     * SMART_INSTALL resolves against SmartInstallCardConfiguration; a configuration registered
     * under this type but built as another class is treated like a missing one.
     */
    override fun getCardSmartInstallTitle(): String {
        val config = CardManager.getInstance().getConfiguration(UICardType.SMART_INSTALL)
            ?: return fallback.getCardSmartInstallTitle()
        val typedConfig = config as? SmartInstallCardConfiguration
        return typedConfig?.title ?: fallback.getCardSmartInstallTitle()
    }

    override fun getCardSmartInstallSubtitle(): CharSequence {
        val config = CardManager.getInstance().getConfiguration(UICardType.SMART_INSTALL)
            ?: return fallback.getCardSmartInstallSubtitle()
        val typedConfig = config as? SmartInstallCardConfiguration
        return typedConfig?.subtitle ?: fallback.getCardSmartInstallSubtitle()
    }

    override fun getCardSmartInstallConfirmActionLabel(): String {
        val config = CardManager.getInstance().getConfiguration(UICardType.SMART_INSTALL)
            ?: return fallback.getCardSmartInstallConfirmActionLabel()
        val typedConfig = config as? SmartInstallCardConfiguration
        return typedConfig?.ctaText ?: fallback.getCardSmartInstallConfirmActionLabel()
    }

    /**
     * The guided variant has its own card type and configuration class, so its texts never fall
     * back to the plain smart install values above, only to the fallback's guided getters.
     */
    override fun getCardSmartInstallGuidedTitle(): String {
        val config = CardManager.getInstance().getConfiguration(UICardType.GUIDED_SMART_INSTALL)
            ?: return fallback.getCardSmartInstallGuidedTitle()
        val typedConfig = config as? GuidedSmartInstallCardConfiguration
        return typedConfig?.title ?: fallback.getCardSmartInstallGuidedTitle()
    }

    /**
     * Unlike the other subtitles, this one returns String, so both the configured subtitle and the
     * fallback's guided subtitle are handled as plain strings.
     */
    override fun getCardSmartInstallGuidedSubtitle(): String {
        val config = CardManager.getInstance().getConfiguration(UICardType.GUIDED_SMART_INSTALL)
            ?: return fallback.getCardSmartInstallGuidedSubtitle()
        val typedConfig = config as? GuidedSmartInstallCardConfiguration
        return typedConfig?.subtitle ?: fallback.getCardSmartInstallGuidedSubtitle()
    }

    override fun getCardSmartInstallGuidedConfirmActionLabel(): String {
        val config = CardManager.getInstance().getConfiguration(UICardType.GUIDED_SMART_INSTALL)
            ?: return fallback.getCardSmartInstallGuidedConfirmActionLabel()
        val typedConfig = config as? GuidedSmartInstallCardConfiguration
        return typedConfig?.ctaText ?: fallback.getCardSmartInstallGuidedConfirmActionLabel()
    }

    /**
     * Multi-device texts cover only the title and subtitle; no confirm label is resolved from
     * MultiDeviceSmartInstallCardConfiguration in this class.
     */
    override fun getCardSmartInstallMultiDeviceTitle(): CharSequence {
        val config = CardManager.getInstance().getConfiguration(UICardType.MULTI_DEVICE_SMART_INSTALL)
            ?: return fallback.getCardSmartInstallMultiDeviceTitle()
        val typedConfig = config as? MultiDeviceSmartInstallCardConfiguration
        return typedConfig?.title ?: fallback.getCardSmartInstallMultiDeviceTitle()
    }

    override fun getCardSmartInstallMultiDeviceSubtitle(): CharSequence {
        val config = CardManager.getInstance().getConfiguration(UICardType.MULTI_DEVICE_SMART_INSTALL)
            ?: return fallback.getCardSmartInstallMultiDeviceSubtitle()
        val typedConfig = config as? MultiDeviceSmartInstallCardConfiguration
        return typedConfig?.subtitle ?: fallback.getCardSmartInstallMultiDeviceSubtitle()
    }
}

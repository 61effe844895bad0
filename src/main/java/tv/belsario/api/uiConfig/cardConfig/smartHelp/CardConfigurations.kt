/*
 * Typed text holders, one per UICardType, built by UICardConfiguration.fromJSON. Every text may be
 * null, and the multi-device card has no call-to-action text at all.
 */
package tv.belsario.api.uiConfig.cardConfig.smartHelp

import tv.belsario.api.uiConfig.cardConfig.UICardConfiguration

class CastIntroductionCardConfiguration(val title: String?, val subtitle: CharSequence?, val ctaText: String?) :
    UICardConfiguration()

class SmartInstallCardConfiguration(val title: String?, val subtitle: CharSequence?, val ctaText: String?) :
    UICardConfiguration()

class GuidedSmartInstallCardConfiguration(val title: String?, val subtitle: String?, val ctaText: String?) :
    UICardConfiguration()

class MultiDeviceSmartInstallCardConfiguration(val title: CharSequence?, val subtitle: CharSequence?) :
    UICardConfiguration()

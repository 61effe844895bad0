package app.telnofen

import card.CardPresenterBase
import cardfactory.CardFactoryBase
import tv.belsario.api.LayoutsConfig

/**
 * Guided App Install card factory
 */
internal class GuidedCardFactory(config: LayoutsConfig) : CardFactoryBase(config) {

    /**
     * The className argument is ignored, and every call builds a new TelnoFenCardFragment.
     */
    override fun createCard(className: String): CardPresenterBase<*> {
        return TelnoFenCardFragment()
    }

}

/*
 * Base for factories that build a card from a state's class name, holding the layouts config for
 * subclasses.
 */
package cardfactory

import card.CardPresenterBase
import tv.belsario.api.LayoutsConfig

/**
 * Makes the card that a card state shows, by the state's class name.
 */
abstract class CardFactoryBase(protected val config: LayoutsConfig) {
    abstract fun createCard(className: String): CardPresenterBase<*>
}

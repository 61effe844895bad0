package card

/**
 * The state side of a card, the one that the card talks to.
 */
interface CardViewBase
